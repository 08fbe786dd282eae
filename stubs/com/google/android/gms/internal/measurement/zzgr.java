package com.google.android.gms.internal.measurement;

/**
 * Stand-in for an obfuscated Play services measurement (protobuf-lite) type that no registry serves:
 * the immutable byte string. Only its type is used.
 */
public abstract class zzgr {
}
