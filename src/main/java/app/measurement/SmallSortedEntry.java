/*
 * A mutable key-value entry tied to one SmallSortedMap and ordered by key alone. equals and
 * hashCode follow the Map.Entry contract over both key and value, so an entry of another class
 * with the same pair compares equal. setValue calls the owning map's checkMutable first.
 */
package app.measurement;

import java.util.Map;

public final class SmallSortedEntry implements Map.Entry, Comparable {
    public final Comparable key;
    public Object value;
    public final SmallSortedMap map;

    public SmallSortedEntry(SmallSortedMap map, Comparable key, Object value) {
        this.map = map;
        this.key = key;
        this.value = value;
    }

    @Override
    public final int compareTo(Object object) {
        SmallSortedEntry smallSortedEntry = (SmallSortedEntry)object;
        // Ordering ignores values: entries with the same key compare as 0 even when equals is
        // false, and a null key throws NullPointerException here.
        return this.key.compareTo(smallSortedEntry.key);
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof Map.Entry)) {
            return false;
        }
        Map.Entry entry = (Map.Entry)object;
        Object thisKey = this.key;
        Object otherKey = entry.getKey();
        boolean keysEqual = thisKey == null ? otherKey == null : thisKey.equals(otherKey);
        if (!keysEqual) {
            return false;
        }
        Object thisValue = this.value;
        Object otherValue = entry.getValue();
        boolean valuesEqual = thisValue == null ? otherValue == null : thisValue.equals(otherValue);
        if (!valuesEqual) {
            return false;
        }
        return true;
    }

    @Override
    public final Object getKey() {
        return this.key;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final int hashCode() {
        int valueHash = 0;
        int keyHash = this.key == null ? 0 : this.key.hashCode();
        if (this.value != null) {
            valueHash = this.value.hashCode();
        }
        // A null key or value hashes as 0. For example, key hash 5 and value hash 3 give 5 ^ 3 =
        // 6.
        return keyHash ^ valueHash;
    }

    @Override
    public final Object setValue(Object object) {
        // Runs before the write, so if checkMutable throws, the entry keeps its old value.
        this.map.checkMutable();
        Object oldValue = this.value;
        this.value = object;
        return oldValue;
    }

    @Override
    public final String toString() {
        String keyString = String.valueOf(this.key);
        String valueString = String.valueOf(this.value);
        // Sized exactly: key "7" and value "ab" need 1 + 1 + 2 = 4 chars for "7=ab".
        return new StringBuilder(keyString.length() + 1 + valueString.length()).append(keyString).append("=").append(valueString).toString();
    }
}
