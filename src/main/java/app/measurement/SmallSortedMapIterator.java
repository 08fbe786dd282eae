/*
 * Walks a SmallSortedMap in two phases: first entryList by index, then overflowEntries through one
 * cached iterator. position rises on every next call, so once it reaches entryList.size() the
 * remaining calls go to the overflow iterator.
 */
package app.measurement;

import java.util.Iterator;
import java.util.Map;

public final class SmallSortedMapIterator implements Iterator {
    public boolean canRemove;
    public Iterator<Map.Entry> overflowIterator;
    public final SmallSortedMap map;
    public int position;

    public SmallSortedMapIterator(SmallSortedMap map) {
        this.map = map;
        this.position = -1;
    }

    public final Iterator<Map.Entry> getOverflowIterator() {
        // Created on first use and then reused, so the overflow walk continues where it stopped.
        if (overflowIterator == null) {
            overflowIterator = map.overflowEntries.entrySet().iterator();
        }
        return overflowIterator;
    }

    @Override
    public final boolean hasNext() {
        // Checking isEmpty first means no overflow iterator is created while there are no overflow
        // entries.
        return position + 1 < map.entryList.size() || !map.overflowEntries.isEmpty() && getOverflowIterator().hasNext();
    }

    @Override
    public final Object next() {
        canRemove = true;
        if (++position < map.entryList.size()) {
            return map.entryList.get(position);
        }
        return this.getOverflowIterator().next();
    }

    @Override
    public final void remove() {
        if (!canRemove) {
            throw new IllegalStateException("remove() was called before next()");
        }
        canRemove = false;
        map.checkMutable();
        if (position < map.entryList.size()) {
            // The post-decrement steps back one slot. After index 1 of [a, b, c] is removed,
            // position is 0, and the next call moves it to 1 and returns c.
            map.removeArrayEntryAt(position--);
            return;
        }
        this.getOverflowIterator().remove();
    }
}
