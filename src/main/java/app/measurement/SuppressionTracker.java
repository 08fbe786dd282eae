/*
 * Keeps a list of suppressed throwables for each throwable, keyed by identity, and rejects a
 * throwable suppressing itself.
 */
package app.measurement;

import app.compat.SuppressionStrategy;
import app.support.ValueHolder;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;

/**
 * Records suppressed throwables per throwable, held weakly.
 */
public final class SuppressionTracker extends SuppressionStrategy {

  public final ValueHolder registry = new ValueHolder(7);

  public SuppressionTracker() {}

  @Override
  public final void addSuppressed(Throwable t, Throwable suppressed) {
    if (suppressed == t) {
      throw new IllegalArgumentException("Self suppression is not allowed.", suppressed);
    }
    // Drop entries whose throwables have been collected.
    ReferenceQueue queue = registry.queue;
    while (true) {
      Reference reference = queue.poll();
      if (reference == null) {
        break;
      }
      registry.map.remove(reference);
    }
    // This key has no queue since it only serves the lookup; the key stored by putIfAbsent is
    // queued so its entry is purged once the throwable is collected.
    ThrowableReference key = new ThrowableReference(t, null);
    List seen = (List) registry.map.get(key);
    if (seen == null) {
      seen = new Vector<>(2);
      // If an entry appeared between the get and this call, that existing list is used so no
      // additions are lost.
      List existing = (List) registry.map.putIfAbsent(new ThrowableReference(t, registry.queue), seen);
      if (existing != null) {
        seen = existing;
      }
    }
    seen.add(suppressed);
  }

}
