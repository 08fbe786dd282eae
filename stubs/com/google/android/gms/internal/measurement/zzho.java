package com.google.android.gms.internal.measurement;

import app.measurement.FieldSet;

/**
 * Stand-in for an obfuscated Play services measurement (protobuf-lite) type that no registry serves:
 * the extendable message, whose field zza holds its extension fields.
 */
public class zzho implements zziw {
    public FieldSet zza = new FieldSet();
}
