package app.measurement;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzv;
import com.google.android.gms.measurement.internal.zzgq;

/**
 * Forwards measurement events to a {@link zzgq} listener.
 */
public final class EventListenerAdapter extends zzv {

	public final zzgq listener;
	
	public EventListenerAdapter(zzgq listener) {

		this.listener = listener;
	}

	@Override
	public final void zzd(String origin, String event, Bundle data,
			long timestamp) {

	    // Events pass through unchanged; a null listener throws NullPointerException here.
	    listener.onEvent(origin, event, data, timestamp);
	}
	
	/**
	 * Identifies this adapter by the wrapped listener.
	 */
	@Override public final int zze() {

        // Adapters wrapping the same listener return the same value.
        return System.identityHashCode(listener);
    }
}
