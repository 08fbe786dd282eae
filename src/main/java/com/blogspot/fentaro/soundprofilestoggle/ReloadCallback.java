package com.blogspot.fentaro.soundprofilestoggle;

import static app.util.AppSettings.*;

/**
 * Shows the toggle help on the listener's activity once the pending work completes.
 */
public class ReloadCallback implements CompletionCallback {

	public final MainActivity.RingerModeListener listener;

	public ReloadCallback(final MainActivity.RingerModeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onComplete() {
		MainActivity.showToggleHelp(listener.activity);
	}
}
