/*
 * Checks that SuppressionTracker records suppressed throwables per primary, in the order added, in
 * a registry keyed by ThrowableReference, and that it refuses a throwable suppressing itself.
 * SuppressionIgnorer and SuppressionNoOp accept any pair, self included, and keep nothing.
 */
package app.measurement;

import static org.junit.Assert.*;

import app.compat.SuppressionStrategy;

import java.util.Arrays;

import org.junit.Test;

public class SuppressionStrategyTest {
    @Test
    public void trackerRecordsSuppressedThrowablesAndTheOthersDropThem() {
        SuppressionTracker tracker = new SuppressionTracker();
        Throwable primary = new Exception("primary");
        Throwable first = new Exception("first");
        Throwable second = new Exception("second");
        tracker.addSuppressed(primary, first);
        tracker.addSuppressed(primary, second);
        tracker.addSuppressed(new Exception("other"), first);
        // The lookup key is a fresh ThrowableReference wrapping the same primary, so the registry
        // matches on the wrapped throwable; the unrelated primary adds the second map entry.
        assertEquals(Arrays.asList(first, second), tracker.registry.map.get(new ThrowableReference(primary, null)));
        assertEquals(2, tracker.registry.map.size());
        assertThrows(IllegalArgumentException.class, () -> tracker.addSuppressed(primary, primary));

        for (SuppressionStrategy strategy : new SuppressionStrategy[] {new SuppressionIgnorer(), new SuppressionNoOp()}) {
            strategy.addSuppressed(primary, primary);
            strategy.addSuppressed(primary, new Exception("suppressed"));
        }
        // No strategy here, the tracker included, attaches anything to the Throwable itself.
        assertEquals(0, primary.getSuppressed().length);
    }
}
