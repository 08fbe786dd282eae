package com.google.android.gms.internal.measurement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for an obfuscated Play services measurement (protobuf-lite) type that no registry serves:
 * the generated-message base, with its unknown fields in zzc and one default instance per class.
 */
public abstract class zzhr implements zziw {
    private static final Map<Class<?>, zzhr> defaultInstances = new ConcurrentHashMap<>();
    public zzjw zzc = zzjw.zza();

    /** The default instance of type, made with its no-argument constructor on first use. */
    public static <T extends zzhr> T b(Class<T> type) {
        zzhr instance = defaultInstances.get(type);
        if (instance == null) {
            try {
                instance = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            defaultInstances.put(type, instance);
        }
        return type.cast(instance);
    }

    /** Runs the message's generated method number method; 3 returns its message info. */
    public abstract Object c(int method, Object argument, Object argument2);
}
