package collections;

import java.util.Collections;
import java.util.Iterator;

/**
 * Shared empty iterable and iterator.
 */
public final class EmptyCollections {
    public static final Iterator<Object> EMPTY_ITERATOR = Collections.emptyIterator();
    public static final Iterable<Object> EMPTY_ITERABLE = Collections.emptyList();
}
