/*
 * Opens a time picker for one plan row, seeded with the time stored on timeRow. The result goes to
 * TimeSetHandler, which shares this object's adapter, holder and plan.
 */
package app.profiles.ui;

import android.app.TimePickerDialog;
import android.view.View;

import com.blogspot.fentaro.soundprofilestoggle.model.Plan;

import app.util.AppSettings;

public class TimeClickListener implements View.OnClickListener {

    public final PlanAdapter adapter;
    public final PlanAdapter.PlanHolder holder;
    public final Plan plan;

    public TimeClickListener(PlanAdapter adapter, PlanAdapter.PlanHolder holder, Plan plan) {
        this.adapter = adapter;
        this.holder = holder;
        this.plan = plan;
    }

    @Override
    public void onClick(View v) {
        int time = 0;
        // With no Integer tag, the picker starts at 0:00; for example, 1330 gives hour 22, minute
        // 10.
        if (v.getTag() instanceof Integer) {
            time = ((Integer)v.getTag()).intValue();
            adapter.setTimeText(holder.timeRow, holder.timeText, holder.timeAmPmText, time);
        }

        int minute = time % 60;
        int hour = (time - minute) / 60;
        new TimePickerDialog(adapter.context,
                new TimeSetHandler(this), hour, minute, AppSettings.use24Hour
        ).show();
    }
}
