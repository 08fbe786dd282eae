/*
 * Supplies MessageInfo through the shared INSTANCE for classes assignable to zzhr. For any other
 * class, isSupported returns false and factoryFor throws IllegalArgumentException.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.zzhr;

public final class ProtoMessageInfoFactory implements FactoryProvider {
    public static final ProtoMessageInfoFactory INSTANCE = new ProtoMessageInfoFactory();

    @Override
    public final boolean isSupported(Class<?> clazz) {
        return zzhr.class.isAssignableFrom(clazz);
    }

    @Override
    public final MessageInfo factoryFor(Class<?> clazz) {
        if (!zzhr.class.isAssignableFrom(clazz)) {
            throw new IllegalArgumentException("Unsupported message type: " + clazz.getName());
        }
        try {
            // Gets a zzhr through zzhr.b and casts the result of its c(3, null, null). Any
            // exception, including a failed cast, is rethrown as a RuntimeException that names the
            // class.
            zzhr defaultInstance = zzhr.b(clazz.asSubclass(zzhr.class));
            return (MessageInfo) defaultInstance.c(3, null, null);
        }
        catch (Exception exception) {
            throw new RuntimeException("Unable to get message info for " + clazz.getName(), exception);
        }
    }
}
