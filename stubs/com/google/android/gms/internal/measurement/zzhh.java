package com.google.android.gms.internal.measurement;

/**
 * Stand-in for an obfuscated Play services measurement (protobuf-lite) type that no registry serves:
 * the extension field descriptor, ordered like the fields of a message.
 */
public interface zzhh<T extends zzhh<T>> extends Comparable<T> {
    /** Field number. */
    int zza();

    /** Field type. */
    zzkl zzb();

    /** Whether the field is repeated. */
    boolean zzc();
}
