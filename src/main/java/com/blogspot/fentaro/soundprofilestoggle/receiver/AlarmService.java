package com.blogspot.fentaro.soundprofilestoggle.receiver;

import static app.util.AppSettings.*;


import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.blogspot.fentaro.soundprofilestoggle.MainActivity;
import com.blogspot.fentaro.soundprofilestoggle.R;
import com.blogspot.fentaro.soundprofilestoggle.model.AlarmData;

import app.profiles.ui.PlanAdapter;

/**
 * Foreground service that applies a scheduled profile passed as JSON in the "AlarmData" extra.
 */
public class AlarmService extends IntentService {

	public SharedPreferences prefs;

	public AlarmData alarmData;

	public AlarmService() {
		// The IntentService (co-)constructor requires a name for the
		// intent service on the super call
		super("SoundProfiles_AlarmService");
	}

	@Override
	public void onHandleIntent(Intent intent) {
		initGson();

		// Each intent's own extra is parsed here: the field holds what onStartCommand parsed last,
		// which may belong to a later intent.
		final String json = intent.getStringExtra("AlarmData");
		final AlarmData alarmData = json != null ? gson.fromJson(json, AlarmData.class) : null;

		prefs = getPrefs(this, prefs);

		loadSettings(prefs);
		loadProfiles(this, prefs);

		// Alarms are rescheduled before applying, so the next plan is queued even when this alarm
		// has no data.
		new PlanAdapter(this).refreshAlarms(true, false, 0);

		if (alarmData != null && !alarmData.isAllNull()) {
			// Until setup is done, the ringer, alarm, call and music flags are enabled. The
			// notification flag is enabled only without ignoreNotification, and accessibility only
			// on Android 8.0 and later.
			if (!isSetupDone()) {
				withRing = true;
				withAlarm = true;
				withCall = true;
				if (!ignoreNotification) {
					withNotification = true;
				}
				withMedia = true;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					withAccessibility = true;
				}
			}

			applyProfile(this, prefs, alarmData, new CompletionCallback() {
				@Override
				public void onComplete() {
				}
			});

			updateWidgets(this, prefs);
			updateNotification(this, prefs);
			updateTiles(this, prefs);
		}
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// A null intent is dropped, and START_NOT_STICKY keeps the system from restarting the
		// service for it.
		if (intent == null) {
			return START_NOT_STICKY;
		}

		initGson();

		final String json = intent.getStringExtra("AlarmData");
		alarmData = json != null ? gson.fromJson(json, AlarmData.class) : null;

		String txt = null;
		/*
		 * Set title
		 */
		int iconResId = R.mipmap.launcher;
		// The alarm's title and icon are used only above KitKat. Otherwise the notification has no
		// title and the launcher icon.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && alarmData != null) {
			txt = alarmData.getT();
			// A negative or out-of-range icon index falls back to the launcher icon.
			if (alarmData.getC() > -1 && alarmData.getC() < profileIcons.length) {
				iconResId = profileIcons[alarmData.getC()];
			}
		}

		final Intent notificationIntent = new Intent(this, MainActivity.class);
		final PendingIntent contentIntent =
				PendingIntent.getActivity(this, 862,
						notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "ScheduledSoundProfileChange");
		builder.setContentTitle(txt);
		builder.setContentText(getString(R.string.app_name_schedule));
		builder.setSmallIcon(iconResId);
		builder.setContentIntent(contentIntent);

		final Notification notification = builder.build();

		// Goes foreground before the base call queues the intent for onHandleIntent.
		startForeground(1, notification);

		return super.onStartCommand(intent, flags, startId);
	}

}
