/*
 * Only passes the array capacity on; every map operation comes from SmallSortedMap.
 */
package app.measurement;

/**
 * The SmallSortedMap that holds the fields of a FieldSet.
 */
public class FieldSortedMap<K extends Comparable<K>, V> extends SmallSortedMap<K, V> {
    public FieldSortedMap(int maxArraySize) {
        super(maxArraySize);
    }
}
