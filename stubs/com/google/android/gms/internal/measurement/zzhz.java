package com.google.android.gms.internal.measurement;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for an obfuscated Play services measurement (protobuf-lite) type that no registry serves:
 * the internal constants; a is the UTF-8 charset.
 */
public final class zzhz {
    public static final Charset a = StandardCharsets.UTF_8;
}
