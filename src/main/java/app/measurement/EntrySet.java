/*
 * Presents a SmallSortedMap as a live set of its entries, so add, remove and clear act directly on
 * the map, and size is read from it.
 */
package app.measurement;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

public final class EntrySet extends AbstractSet {
    public final SmallSortedMap map;

    public EntrySet(SmallSortedMap map) {
        this.map = map;
    }

    @Override
    public final boolean add(Object object) {
        Map.Entry entry = (Map.Entry)object;
        // An entry whose key already maps to an equal value adds nothing; otherwise put writes the
        // value under the key.
        if (!this.contains(entry)) {
            this.map.put((Comparable)entry.getKey(), entry.getValue());
            return true;
        }
        return false;
    }

    @Override
    public final void clear() {
        this.map.clear();
    }

    @Override
    public final boolean contains(Object object) {
        Map.Entry entry = (Map.Entry)object;
        Object storedValue = this.map.get(entry.getKey());
        Object entryValue = entry.getValue();
        // Values match when they are the same reference or when equals says so.
        return storedValue == entryValue || storedValue != null && storedValue.equals(entryValue);
    }

    @Override
    public final Iterator<Map.Entry> iterator() {
        return new SmallSortedMapIterator(this.map);
    }

    @Override
    public final boolean remove(Object object) {
        Map.Entry entry = (Map.Entry)object;
        // Removal needs both the key and the value to match.
        if (this.contains(entry)) {
            this.map.remove(entry.getKey());
            return true;
        }
        return false;
    }

    @Override
    public final int size() {
        return this.map.size();
    }
}
