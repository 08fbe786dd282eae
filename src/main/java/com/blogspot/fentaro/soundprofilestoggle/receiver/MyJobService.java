package com.blogspot.fentaro.soundprofilestoggle.receiver;

import static app.util.AppSettings.*;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.SharedPreferences;
import android.os.Build;

import com.blogspot.fentaro.soundprofilestoggle.model.AlarmData;

import app.profiles.ui.PlanAdapter;

/**
 * JobService for alarm events
 */
@SuppressLint("SpecifyJobSchedulerIdRange")
public class MyJobService extends JobService {
	public SharedPreferences prefs;

	public AlarmData alarmData;

	@Override
	public boolean onStartJob(final JobParameters params) {
		initGson();

		// The "AlarmData" job extra holds the alarm as JSON. Without it, no profile is applied.
		final String json = params.getExtras().getString("AlarmData");
		alarmData = json != null ? gson.fromJson(json, AlarmData.class) : null;

		prefs = getPrefs(this, prefs);

		loadSettings(prefs);
		loadProfiles(this, prefs);

		new PlanAdapter(this).refreshAlarms(true, false, 0);

		if (alarmData != null && !alarmData.isAllNull()) {
			// Uses the same setup defaults as AlarmService: the ringer, alarm, call and music
			// flags are on. Notification is on only without ignoreNotification, and accessibility
			// only on Android 8.0 and later.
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

		// All work finishes synchronously, so the job is reported done at once. The false from
		// onStopJob means it is not rescheduled.
		return false;
	}

	@Override
	public boolean onStopJob(final JobParameters params) {
		return false;
	}
}
