/*
 * Dialog click handler that runs when a delete is confirmed. It drops the plan from the shared
 * plan map and list, cancels its alarms, reloads the adapter's alarms, and shows the empty view if
 * no rows remain.
 */
package app.schedule;

import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;

import app.profiles.ui.PlanAdapter;
import app.util.AppSettings;

import com.blogspot.fentaro.soundprofilestoggle.model.AlarmData;
import com.blogspot.fentaro.soundprofilestoggle.model.Plan;

/**
 * Delete Plan
 */
public class DeletePlanClickListener implements DialogInterface.OnClickListener {
	public final PlanActionListener outer;
	public final Plan plan;

	public DeletePlanClickListener(@NonNull PlanActionListener outer, @NonNull Plan plan) {
		this.outer = outer;
		this.plan = plan;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppSettings.planMap.remove(Integer.valueOf(plan.getI()));
		AppSettings.plans.remove(plan);

		PlanAdapter adapter = outer.fragment.planAdapter;
		// Cancel the alarm of every day the plan was set for
		for (int day = 0; day < 7; day++) {
			if (plan.days[day]) {
				// A fresh AlarmData filled with the plan id, day index and time supplies the id
				// that is passed to cancelAlarm.
				AlarmData data = new AlarmData();
				data.planId = plan.getI();
				data.day = day;
				data.time = plan.getTime();
				AppSettings.cancelAlarm(adapter.context, data.getId());
			}
		}
		adapter.refreshAlarms(true, true, 0);

		// The empty view is shown when the adapter has no items left and hidden otherwise.
		outer.fragment.emptyView.setVisibility(
			outer.fragment.planAdapter.getItemCount() < 1 ? View.VISIBLE : View.GONE
		);
	}
}
