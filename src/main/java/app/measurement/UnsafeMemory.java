/*
 * putByteBigEndian and putByteLittleEndian differ only in which 8 bits of the containing int
 * receive the byte. Callers choose between them, for example by IS_BIG_ENDIAN. UNSAFE is null when
 * UnsafeAccess.getUnsafe throws.
 */
package app.measurement;

import java.nio.ByteOrder;

import sun.misc.Unsafe;

/**
 * Writes single bytes through Unsafe by rewriting the aligned int that holds them.
 */
public final class UnsafeMemory {
    public static final boolean IS_BIG_ENDIAN = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
    private static final Unsafe UNSAFE = loadUnsafe();

    private static Unsafe loadUnsafe() {
        try {
            return UnsafeAccess.getUnsafe();
        } catch (Exception e) {
            return null;
        }
    }

    public static void putByteBigEndian(Object target, long offset, byte value) {
        // Example for offset 5: the big-endian shift is 16 and the little-endian shift is 8, both
        // within the int at offset 4.
        putByte(target, offset, value, (~(int) offset & 3) << 3);
    }

    public static void putByteLittleEndian(Object target, long offset, byte value) {
        putByte(target, offset, value, ((int) offset & 3) << 3);
    }

    private static void putByte(Object target, long offset, byte value, int shift) {
        long aligned = offset & ~3L;
        int word = UNSAFE.getInt(target, aligned);
        // Clears the byte's 8 bits, then ORs in value masked to 8 bits, so a negative byte does
        // not sign-extend over the neighbouring bytes.
        UNSAFE.putInt(target, aligned, word & ~(0xFF << shift) | (value & 0xFF) << shift);
    }
}
