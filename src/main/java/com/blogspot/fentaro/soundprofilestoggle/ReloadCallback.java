/*
 * Completion callback that shows the toggle help on the main activity held by the given
 * RingerModeListener.
 */
package com.blogspot.fentaro.soundprofilestoggle;

import static app.util.AppSettings.*;

public class ReloadCallback implements CompletionCallback {

	public final RingerModeListener listener;

	public ReloadCallback(final RingerModeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onComplete() {
		MainActivity.showToggleHelp(listener.mainActivity);
	}
}
