/*
 * An Iterable that is always empty: each call to iterator returns an empty iterator.
 */
package app.measurement;

import java.util.Collections;
import java.util.Iterator;

public final class ObjectIterable
implements Iterable<Object> {
    @Override
    public final Iterator<Object> iterator() {
        return Collections.emptyIterator();
    }
}
