package com.google.android.gms.internal.measurement;

/**
 * Stand-in for an obfuscated Play services measurement (protobuf-lite) type that no registry serves:
 * a field's wire type, which zza() maps to the Java type of its values.
 */
public final class zzkl {
    private final zzkm javaType;

    public zzkl(zzkm javaType) {
        this.javaType = javaType;
    }

    public zzkm zza() {
        return javaType;
    }
}
