/*
 * Exercises SmallSortedMap through a FieldSortedMap built with room for two array entries, so any
 * map of three or more keys also fills the overflow map. The tests check that keys stay sorted
 * across both parts. They also check that entrySet and its iterator write through to the map, and
 * that makeImmutable turns every mutator into an UnsupportedOperationException while reads keep
 * working.
 */
package app.measurement;

import static org.junit.Assert.*;

import java.util.AbstractMap.SimpleEntry;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Test;

public class SmallSortedMapTest {
    /**
     * Builds the map with plain put calls in the given order, mapping each key to "v" plus the key
     * so every value is predictable. The capacity of 2 is what the array and overflow checks below
     * rely on.
     */
    private static SmallSortedMap<Integer, String> mapOf(int... keys) {
        SmallSortedMap<Integer, String> map = new FieldSortedMap<>(2);
        for (int key : keys) {
            map.put(key, "v" + key);
        }
        return map;
    }

    @Test
    public void keepsKeysInOrderWithTheFirstEntriesInTheArray() {
        // Although the keys are inserted out of order, the two smallest, 1 and 2, end up in the
        // array and 3, 4 and 5 in overflow, so placement follows key order and not insertion
        // order.
        SmallSortedMap<Integer, String> map = mapOf(5, 1, 4, 3, 2);
        assertEquals(2, map.getNumArrayEntries());
        assertEquals("[3, 4, 5]", map.overflowEntries.keySet().toString());
        assertEquals("{1=v1, 2=v2, 3=v3, 4=v4, 5=v5}", map.toString());
        assertEquals("v1", map.put(1, "one"));
        assertEquals("one", map.get(1));
        assertEquals("v4", map.get(4));
        // Copying into a TreeMap and comparing checks equals against an ordinary sorted map
        // holding the same entries.
        assertEquals(new TreeMap<>(map), map);

        assertEquals("v2", map.remove(2));
        // Removing 2 frees an array slot, and the smallest overflow key, 3, moves up into index 1.
        assertEquals(3, map.getArrayEntryAt(1).getKey().intValue());
        assertEquals("v5", map.remove(5));
        assertEquals("{1=one, 3=v3, 4=v4}", map.toString());
        map.clear();
        assertTrue(map.isEmpty());
    }

    @Test
    public void entrySetIsALiveView() {
        SmallSortedMap<Integer, String> map = mapOf(1, 2, 3);
        Set<Map.Entry<Integer, String>> entries = map.entrySet();
        assertTrue(entries.add(new SimpleEntry<>(0, "v0")));
        assertFalse(entries.add(new SimpleEntry<>(0, "v0")));
        assertFalse(entries.remove(new SimpleEntry<>(1, "other")));
        assertTrue(entries.remove(new SimpleEntry<>(1, "v1")));
        assertEquals("{0=v0, 2=v2, 3=v3}", map.toString());
        entries.clear();
        assertTrue(map.isEmpty());
    }

    @Test
    public void iteratorWalksArrayThenOverflowAndRemovesThroughTheMap() {
        SmallSortedMap<Integer, String> map = mapOf(1, 2, 3, 4, 5);
        Iterator<Map.Entry<Integer, String>> iterator = map.entrySet().iterator();
        StringBuilder seen = new StringBuilder();
        // The walk removes keys 1, 3 and 5, and removing 1 from the array makes overflow entries
        // move up, yet the iterator must still visit all five keys exactly once. A second remove
        // without a call to next is refused.
        while (iterator.hasNext()) {
            int key = iterator.next().getKey();
            seen.append(key);
            if (key % 2 == 1) {
                iterator.remove();
                assertThrows(IllegalStateException.class, iterator::remove);
            }
        }
        assertEquals("12345", seen.toString());
        assertEquals("{2=v2, 4=v4}", map.toString());
    }

    @Test
    public void entriesCompareByKeyAndAFrozenMapRefusesChanges() {
        SmallSortedMap<Integer, String> map = mapOf(1, 2, 3);
        // The cast relies on array entries being SmallSortedEntry. Its compareTo orders by key,
        // and its equals matches any Map.Entry with the same key and value.
        SmallSortedEntry first = (SmallSortedEntry) map.getArrayEntryAt(0);
        assertTrue(first.compareTo(map.getArrayEntryAt(1)) < 0);
        assertEquals(new SimpleEntry<>(1, "v1"), first);
        assertEquals("v1", first.setValue("one"));
        assertEquals("one", map.get(1));

        // After freezing, reads still work: the final toString shows the value that was set before
        // the freeze.
        map.makeImmutable();
        assertThrows(UnsupportedOperationException.class, () -> first.setValue("x"));
        assertThrows(UnsupportedOperationException.class, () -> map.put(4, "v4"));
        assertThrows(UnsupportedOperationException.class, () -> map.remove(3));
        assertThrows(UnsupportedOperationException.class, map::clear);
        Iterator<Map.Entry<Integer, String>> iterator = map.entrySet().iterator();
        iterator.next();
        assertThrows(UnsupportedOperationException.class, iterator::remove);
        assertEquals("{1=one, 2=v2, 3=v3}", map.toString());
    }
}
