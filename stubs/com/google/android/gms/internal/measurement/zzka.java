package com.google.android.gms.internal.measurement;

import java.util.List;

/**
 * Stand-in for an obfuscated Play services measurement (protobuf-lite) type that no registry serves:
 * the read-only string list, whose field d holds the strings.
 */
public class zzka {
    public final List<String> d;

    public zzka(List<String> d) {
        this.d = d;
    }
}
