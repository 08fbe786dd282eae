/*
 * Applies a time chosen in the picker to the plan held by a TimeClickListener. It cancels the
 * plan's current alarms, stores and shows the new time, and calls refreshAlarms to reschedule and
 * rebuild the timelines. It then announces the next alarm through the adapter's listener.
 */
package app.profiles.ui;

import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.widget.TimePicker;

import com.blogspot.fentaro.soundprofilestoggle.model.AlarmData;

import app.util.AppSettings;

import java.util.Calendar;
import java.util.Date;

public class TimeSetHandler implements TimePickerDialog.OnTimeSetListener {

    public final TimeClickListener clickListener;

    public TimeSetHandler(TimeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // This runs before setTime, so each AlarmData carries the old time the existing alarms
        // were scheduled with; disabled plans have none to cancel.
        if (clickListener.plan.isOn()) {
            AlarmData alarm;
            for (int i = 0; i < 7; i++) {
                if (clickListener.plan.days[i]) {
                    alarm = new AlarmData();
                    alarm.planId = clickListener.plan.getI();
                    alarm.day = i;
                    alarm.time = clickListener.plan.getTime();
                    AppSettings.cancelAlarm(clickListener.adapter.context, alarm.getId());
                }
            }
        }

        // Minutes after midnight; for example, 7:30 gives 450.
        int time = (hourOfDay * 60) + minute;
        clickListener.adapter.setTimeText(clickListener.holder.timeRow, clickListener.holder.timeText,
                clickListener.holder.timeAmPmText, time);
        clickListener.plan.setTime(time);

        AlarmData scheduled = clickListener.adapter.refreshAlarms(true, true, clickListener.plan.getI());
        // The snackbar shows only for an enabled plan with a known next alarm and a non-empty
        // time-left text.
        if (clickListener.adapter.context != null && clickListener.adapter.listener != null &&
                clickListener.plan.isOn() && scheduled != null && scheduled.at != 0L) {
            Calendar c = Calendar.getInstance();
            String timeLeft = AppSettings.formatTimeLeft(clickListener.adapter.context.getResources(),
                    c.getTimeInMillis(), scheduled.at);
            if (!TextUtils.isEmpty(timeLeft)) {
                clickListener.adapter.listener.showSnackbar(String.format(
                        clickListener.adapter.nextAlarmFormat, scheduled.getT(), timeLeft,
                        AppSettings.alarmDateFormat.format(new Date(scheduled.at))));
            }
        }
    }
}
