/*
 * Writes a single byte via the Unsafe-based memory accessor, choosing the big-endian or
 * little-endian routine according to UnsafeMemory's byte-order flag.
 */
package app.measurement;

import app.memory.MemoryAccessor;

import sun.misc.Unsafe;

public final class NativeUnsafeBytePutter extends MemoryAccessor {

	@Override
	public final void putByte(Object target, long offset, byte value)
	{
		if (UnsafeMemory.IS_BIG_ENDIAN)
		{
			UnsafeMemory.putByteBigEndian(target, offset, value);
		}
		else
		{
			UnsafeMemory.putByteLittleEndian(target, offset, value);
		}
	}

    /**
     * @param unsafe the Unsafe instance
     */
	public NativeUnsafeBytePutter(Unsafe unsafe) {
		
		super(unsafe);
	}

}
