/*
 * Holds the Unsafe handle for subclasses' putByte; the constructor stores it unchecked.
 */
package app.memory;

import sun.misc.Unsafe;

/**
 * Writes to memory through an Unsafe instance.
 */
public abstract class MemoryAccessor {
    public final Unsafe unsafe;

    public MemoryAccessor(Unsafe unsafe) {
        this.unsafe = unsafe;
    }

    public abstract void putByte(Object target, long offset, byte value);
}
