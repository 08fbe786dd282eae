package com.google.android.gms.internal.measurement;

import android.os.Bundle;

/**
 * Stand-in for the obfuscated Play services measurement event listener base (served by no
 * registry): the service calls zzd for each event and tells listeners apart by zze.
 */
public abstract class zzv {

    public abstract void zzd(String origin, String event, Bundle data, long timestamp);

    public abstract int zze();
}
