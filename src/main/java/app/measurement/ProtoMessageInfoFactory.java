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
        // Same test as isSupported. Any other class gets an IllegalArgumentException that names
        // it.
        if (!zzhr.class.isAssignableFrom(clazz)) {
            String string = clazz.getName();
            throw new IllegalArgumentException(string.length() != 0 ? "Unsupported message type: ".concat(string) : new String("Unsupported message type: "));
        }
        try {
            zzhr defaultInstance = zzhr.b(clazz.asSubclass(zzhr.class));
            // Asks the default instance for its message info with code 3. Any failure, including a
            // wrong cast, is rethrown as a RuntimeException that names the class.
            MessageInfo messageInfo = (MessageInfo)defaultInstance.c(3, null, null);
            return messageInfo;
        }
        catch (Exception exception) {
            String string = clazz.getName();
            String message = string.length() != 0 ? "Unable to get message info for ".concat(string) : new String("Unable to get message info for ");
            RuntimeException runtimeException = new RuntimeException(message, exception);
            throw runtimeException;
        }
    }
}
