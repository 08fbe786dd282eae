package app.measurement;

import java.util.Iterator;
import java.util.Map;

/**
 * Walks entryList in index order first, then the overflow entries in their own order.
 */
public final class SmallSortedMapIterator implements Iterator {
    public boolean canRemove;
    public Iterator<Map.Entry> entryIterator;
    public final SmallSortedMap map;
    public int position;

    public SmallSortedMapIterator(SmallSortedMap map) {
        this.map = map;
        // Starts at -1 so the first next() moves to index 0.
        this.position = -1;
    }

    /**
     * Created lazily, so a map with empty overflow never builds this iterator.
     */
    public final Iterator<Map.Entry> getEntryIterator() {
        if (entryIterator == null) {
            entryIterator = map.overflowEntries.entrySet().iterator();
        }
        return entryIterator;
    }

    @Override
    public final boolean hasNext() {
        return !(position + 1 < map.entryList.size()) && (map.overflowEntries.isEmpty() || !getEntryIterator().hasNext()) ? false : true;
    }

    @Override
    public final Object next() {
        canRemove = true;
        if ((position = 1 + position) < map.entryList.size()) {
            return map.entryList.get(position);
        }
        return this.getEntryIterator().next();
    }

    @Override
    public final void remove() {
        if (!canRemove) {
            throw new IllegalStateException("remove() was called before next()");
        }
        // Reset here, so calling remove() twice without next() throws.
        canRemove = false;
        map.checkMutable();
        if (position < map.entryList.size()) {
            SmallSortedMap sortedMap = map;
            int n = position;
            // Steps back one so the next next() returns the element that shifted into the removed
            // slot.
            position = n - 1;
            sortedMap.removeArrayEntryAt(n);
            return;
        }
        this.getEntryIterator().remove();
    }
}
