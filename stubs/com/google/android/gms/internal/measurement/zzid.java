package com.google.android.gms.internal.measurement;

/**
 * Stand-in for an obfuscated Play services measurement (protobuf-lite) type that no registry serves:
 * a lazily parsed field value. Only its type is used.
 */
public class zzid {
}
