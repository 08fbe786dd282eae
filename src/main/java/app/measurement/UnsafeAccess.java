package app.measurement;

import java.lang.reflect.Field;
import java.security.PrivilegedExceptionAction;

import sun.misc.Unsafe;

public final class UnsafeAccess implements PrivilegedExceptionAction<Unsafe> {

	
	/*Unsafe lets you do unsafe things like directly manipulate memory or create classes unattached to any ClassLoader. 
	 * It is unsafe because if you use it incorrectly it can cause your VM to segfault.
	*/
	public static final Unsafe getUnsafe() throws Exception {

		// Looks for the field that holds the Unsafe instance, whatever its name.
		for (Field f : Unsafe.class.getDeclaredFields()) {
			f.setAccessible(true);
			Object instance = f.get(null);
			if (Unsafe.class.isInstance(instance)) {
				return Unsafe.class.cast(instance);
			}
		}
		// Null when no field holds an instance.
		return null;
	}

    /**
     * @see UnsafeAccess#getUnsafe()
     */
	@Override
	public final Unsafe run() throws Exception {

		// Lets the lookup run through AccessController.doPrivileged.
		return getUnsafe();
	}
}
