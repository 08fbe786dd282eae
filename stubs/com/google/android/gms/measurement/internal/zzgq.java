package com.google.android.gms.measurement.internal;

import android.os.Bundle;

/**
 * Stand-in for the obfuscated Play services measurement event listener interface (served by no
 * registry), implemented by the app that wants the events.
 */
public interface zzgq {

    void onEvent(String origin, String event, Bundle data, long timestamp);
}
