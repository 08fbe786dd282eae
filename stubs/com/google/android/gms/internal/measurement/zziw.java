package com.google.android.gms.internal.measurement;

/**
 * Stand-in for an obfuscated Play services measurement (protobuf-lite) type that no registry serves:
 * the message interface. Only its type is used.
 */
public interface zziw {
}
