/*
 * Stores entries in two tiers: a sorted ArrayList of at most maxArraySize entries, searched by
 * binary search, and a TreeMap for the rest. put and removeArrayEntryAt move single entries across
 * the boundary so every array key stays below every overflow key. size, get and remove check both
 * tiers. After makeImmutable sets the flag, every mutator throws through checkMutable.
 */
package app.measurement;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Sorted map that keeps its first maxArraySize entries in a sorted array list and the rest in an
 * overflow TreeMap, so every array key is smaller than every overflow key.
 */
public class SmallSortedMap<K extends Comparable<K>, V> extends AbstractMap<K, V> {
    public final int maxArraySize;
    public final List<SmallSortedEntry> entryList = new ArrayList<>();
    public Map<K, V> overflowEntries = new TreeMap<>();
    public boolean immutable;

    public SmallSortedMap(int maxArraySize) {
        this.maxArraySize = maxArraySize;
    }

    public int getNumArrayEntries() {
        return entryList.size();
    }

    public Map.Entry<K, V> getArrayEntryAt(int index) {
        return entryList.get(index);
    }

    /** Index of key in entryList, or -(insertion point) - 1 when it is not there. */
    private int indexOf(Object key) {
        // Binary search is correct only while entryList stays sorted, and put keeps it sorted by
        // inserting at the returned insertion point.
        return Collections.binarySearch((List) entryList, new SmallSortedEntry(this, (Comparable) key, null));
    }

    @Override
    public int size() {
        return entryList.size() + overflowEntries.size();
    }

    @Override
    public V get(Object key) {
        int index = indexOf(key);
        return index >= 0 ? (V) entryList.get(index).value : overflowEntries.get(key);
    }

    @Override
    public V put(K key, V value) {
        checkMutable();
        int index = indexOf(key);
        if (index >= 0) {
            return (V) entryList.get(index).setValue(value);
        }
        // Example with maxArraySize 2 and an array [a, c]: putting b returns -2, so index 1. The
        // array is full, so c moves to overflow and the array becomes [a, b]. Putting d then gives
        // index 2 and goes straight to overflow.
        index = -index - 1;
        // An insertion point at maxArraySize can only come up when the array is already full.
        if (index >= maxArraySize) {
            return overflowEntries.put(key, value);
        }
        // A full array pushes its largest entry to the overflow part.
        if (entryList.size() == maxArraySize) {
            SmallSortedEntry last = entryList.remove(maxArraySize - 1);
            overflowEntries.put((K) last.key, (V) last.value);
        }
        entryList.add(index, new SmallSortedEntry(this, key, value));
        return null;
    }

    @Override
    public V remove(Object key) {
        checkMutable();
        int index = indexOf(key);
        return index >= 0 ? removeArrayEntryAt(index) : overflowEntries.remove(key);
    }

    /** Removes the array entry at index and moves the smallest overflow entry into the array. */
    public V removeArrayEntryAt(int index) {
        checkMutable();
        V value = (V) entryList.remove(index).value;
        if (!overflowEntries.isEmpty()) {
            // checkMutable ran first, so overflowEntries is still the TreeMap and the cast holds.
            // Appending the smallest overflow key at the end keeps the array sorted.
            Map.Entry<K, V> first = ((TreeMap<K, V>) overflowEntries).pollFirstEntry();
            entryList.add(new SmallSortedEntry(this, first.getKey(), first.getValue()));
        }
        return value;
    }

    @Override
    public void clear() {
        checkMutable();
        entryList.clear();
        overflowEntries.clear();
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return new EntrySet(this);
    }

    public void checkMutable() {
        if (immutable) {
            throw new UnsupportedOperationException();
        }
    }

    public void makeImmutable() {
        // entryList is not wrapped; changes to it are blocked only by the immutable flag, which
        // the mutators check.
        overflowEntries = Collections.unmodifiableMap(overflowEntries);
        immutable = true;
    }
}
