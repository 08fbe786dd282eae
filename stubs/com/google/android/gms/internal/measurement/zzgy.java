package com.google.android.gms.internal.measurement;

/**
 * Stand-in for an obfuscated Play services measurement (protobuf-lite) type that no registry serves:
 * the coded output stream, whose field a holds the writer that wraps it.
 */
public class zzgy {
    public Object a;
}
