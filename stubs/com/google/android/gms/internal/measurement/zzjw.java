package com.google.android.gms.internal.measurement;

import java.util.Arrays;

/**
 * Stand-in for an obfuscated Play services measurement (protobuf-lite) type that no registry serves:
 * the unknown-field set: a fields, with tag b[i] (field number << 3 | wire type) and value c[i]
 * (Long for varint and fixed64, Integer for fixed32, byte[] for length-delimited, zzjw for group).
 */
public final class zzjw {
    private static final zzjw DEFAULT = new zzjw(0, new int[0], new Object[0], false);
    public int a;
    public int[] b;
    public Object[] c;
    public boolean d;

    public zzjw(int a, int[] b, Object[] c, boolean mutable) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = mutable;
    }

    public static zzjw zza() {
        return DEFAULT;
    }

    public void zzd() {
        d = false;
    }

    /** Bytes the fields take on the wire. */
    public int zze() {
        int size = 0;
        for (int i = 0; i < a; i++) {
            size += varintSize(b[i]);
            switch (b[i] & 7) {
                case 0: size += varintSize((Long) c[i]); break;
                case 1: size += 8; break;
                case 2: size += varintSize(((byte[]) c[i]).length) + ((byte[]) c[i]).length; break;
                case 3: size += ((zzjw) c[i]).zze() + varintSize(b[i]); break;
                case 5: size += 4; break;
                default: throw new IllegalStateException("Invalid wire type in tag " + b[i]);
            }
        }
        return size;
    }

    private static int varintSize(long value) {
        int size = 1;
        while ((value >>>= 7) != 0) {
            size++;
        }
        return size;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof zzjw)) {
            return false;
        }
        zzjw that = (zzjw) other;
        return a == that.a && Arrays.equals(Arrays.copyOf(b, a), Arrays.copyOf(that.b, a))
                && Arrays.deepEquals(Arrays.copyOf(c, a), Arrays.copyOf(that.c, a));
    }
}
