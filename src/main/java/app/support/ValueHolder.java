/*
 * Only holds the two structures: the queue takes Throwable references and the map is sized by
 * initialCapacity.
 */
package app.support;

import java.lang.ref.ReferenceQueue;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A map keyed by weak references, with the queue that reports the collected keys.
 */
public final class ValueHolder {
    public final ReferenceQueue<Throwable> queue = new ReferenceQueue<>();
    public final ConcurrentHashMap<Object, Object> map;

    public ValueHolder(int initialCapacity) {
        map = new ConcurrentHashMap<>(initialCapacity);
    }
}
