/*
 * A key made of an object's identity plus an index. equals needs the very same reference, not an
 * equal object, and the same index.
 */
package app.measurement;

public final class ObjectIndexKey {
    public final int index;
    public final Object reference;

    public ObjectIndexKey(Object reference, int index) {
        this.reference = reference;
        this.index = index;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof ObjectIndexKey))
            return false;
        ObjectIndexKey objectIndexKey = (ObjectIndexKey)other;
        if (reference == objectIndexKey.reference)
            if (index == objectIndexKey.index)
                return true;
        return false;
    }

    @Override
    public final int hashCode() {
        // Identity hashing matches reference equality. Identity hash 2 and index 3 give 2 * 65535
        // + 3 = 131073, and int overflow wraps.
        return System.identityHashCode(reference) * 65535 + index;
    }
}
