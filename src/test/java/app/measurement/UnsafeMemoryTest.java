/*
 * Checks that both byte putters write exactly one byte, either into a Java array at base offset
 * plus index or, when the object is null, at a raw native address. It also checks that
 * UnsafeMemory's big- and little-endian helpers write into the byte of an int that the named order
 * assigns to a given offset.
 */
package app.measurement;

import static org.junit.Assert.*;

import app.memory.MemoryAccessor;

import org.junit.Test;

import sun.misc.Unsafe;

public class UnsafeMemoryTest {
    @Test
    public void bytePuttersWriteOneByteIntoAnArrayOrAtAnAddress() throws Exception {
        Unsafe unsafe = UnsafeAccess.getUnsafe();
        long base = Unsafe.ARRAY_BYTE_BASE_OFFSET;
        for (MemoryAccessor putter : new MemoryAccessor[] {new FallbackUnsafeBytePutter(unsafe), new NativeUnsafeBytePutter(unsafe)}) {
            byte[] bytes = {1, 2, 3, 4, 5, 6, 7, 8};
            putter.putByte(bytes, base + 5, (byte) -9);
            putter.putByte(bytes, base, (byte) 0);
            assertArrayEquals(new byte[] {0, 2, 3, 4, 5, -9, 7, 8}, bytes);

            long address = unsafe.allocateMemory(8);
            try {
                unsafe.putLong(address, 0L);
                putter.putByte(null, address + 2, (byte) 0x7f);
                assertEquals(0x7f, unsafe.getByte(address + 2));
                // Only byte 2 is nonzero. In a big-endian long it sits in bits 40 to 47, and in a
                // little-endian long in bits 16 to 23, so shifting by that amount leaves exactly
                // 0x7f.
                assertEquals(0x7f, unsafe.getLong(address) >> (UnsafeMemory.IS_BIG_ENDIAN ? 40 : 16));
            } finally {
                // Native memory from allocateMemory is freed in finally, so a failed assertion
                // does not leak it.
                unsafe.freeMemory(address);
            }
        }
    }

    @Test
    public void eachByteOrderPlacesTheByteInItsEndOfTheWord() {
        int[] word = {0x11223344};
        UnsafeMemory.putByteBigEndian(word, Unsafe.ARRAY_INT_BASE_OFFSET, (byte) 0xaa);
        // In big-endian order, offset 0 is the most significant byte, so 0x11 becomes 0xaa.
        // Little-endian offset 1 below is the second lowest byte, so 0x33 becomes 0xbb.
        assertEquals(0xaa223344, word[0]);
        UnsafeMemory.putByteLittleEndian(word, Unsafe.ARRAY_INT_BASE_OFFSET + 1, (byte) 0xbb);
        assertEquals(0xaa22bb44, word[0]);
    }
}
