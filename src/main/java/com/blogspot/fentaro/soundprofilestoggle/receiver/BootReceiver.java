/*
 * Runs at boot, reloads the app's stored settings and profiles, and schedules their alarms again.
 */
package com.blogspot.fentaro.soundprofilestoggle.receiver;

import static app.util.AppSettings.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Alarms do not survive a reboot: schedules the enabled plans again once the device has booted.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Any other broadcast that reaches this receiver is ignored.
		if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			return;
		}
		// Settings and profiles are loaded from these preferences before the alarms are
		// rescheduled.
		final SharedPreferences prefs = getPrefs(context, null);
		loadSettings(prefs);
		loadProfiles(context, prefs);
		rescheduleAlarms(context, prefs);
	}
}
