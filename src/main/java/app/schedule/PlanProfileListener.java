/*
 * Handles a profile choice for one plan. It moves the plan to the chosen profile, refreshes the
 * alarms, reports the plan's next alarm in a snackbar, and then closes the chooser dialog.
 */
package app.schedule;

import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import app.profiles.ui.ProfileAdapter;
import app.util.AppSettings;

import com.blogspot.fentaro.soundprofilestoggle.R;
import com.blogspot.fentaro.soundprofilestoggle.model.AlarmData;
import com.blogspot.fentaro.soundprofilestoggle.model.Plan;
import com.blogspot.fentaro.soundprofilestoggle.model.Profile;

import java.util.Calendar;
import java.util.Date;

/**
 * Update Plan with selected Profile
 */
public class PlanProfileListener implements ProfileAdapter.OnProfileSelectedListener {
	public final PlanActionListener listener;
	public final Plan plan;
	public final AlertDialog dialog;

	public PlanProfileListener(PlanActionListener outer, Plan p, AlertDialog dialog) {
		listener = outer;
		plan = p;
		this.dialog = dialog;
	}

	@Override
	public void onProfileSelected(Profile profile) {
		// Without a plan adapter nothing changes and the dialog stays open.
		if (listener.fragment.planAdapter == null) {
			return;
		}
		// Must run before setP, while the plan still holds the old profile id.
		listener.fragment.planAdapter.resetProfilePlans(plan.getP(), false);
		plan.setP(profile.getI());

		// The refresh returns the alarm for this plan's id, which drives the snackbar below.
		AlarmData currentAlarm = listener.fragment.planAdapter.refreshAlarms(true, true, plan.getI());
		// The snackbar is skipped when the plan is off, when no alarm came back, or when its at
		// time is zero.
		if (plan.isOn() && currentAlarm != null && currentAlarm.at != 0L) {
			Calendar calendar = Calendar.getInstance();
			// Time left is measured from now to the alarm's at time, and an empty result also
			// skips the snackbar.
			String timeLeftText = AppSettings.formatTimeLeft(listener.fragment.getResources(),
				calendar.getTimeInMillis(), currentAlarm.at);

			if (!TextUtils.isEmpty(timeLeftText)) {
				// next_alarm is filled, in order, with the value from getT, the time left, and the
				// alarm date formatted by alarmDateFormat.
				listener.showSnackbar(
					String.format(listener.fragment.getString(R.string.next_alarm),
						currentAlarm.getT(), timeLeftText, AppSettings.alarmDateFormat.format(new Date(currentAlarm.at))
					)
				);
			}
		}

		// Reached on every path except the early return, so the chooser always closes once a plan
		// adapter exists.
		dialog.dismiss();
	}
}
