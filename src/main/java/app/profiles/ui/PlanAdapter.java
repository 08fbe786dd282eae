/*
 * Shows the schedule screen as one RecyclerView list: a row for each plan in AppSettings.plans,
 * followed by horizontal timeline rows that list the enabled plans in time order for each day or
 * group of days. refreshAlarms is the hub of the screen. The row listeners and the time picker
 * handlers change a Plan and then call it to sort the plans, reschedule alarms, rebuild and merge
 * the timelines and notify the list. Rows find their Plan through the tag that onBindViewHolder
 * puts on the row view, so one set of listeners serves every row. Actions that need a dialog or a
 * message go out through PlanActionListener.
 */
package app.profiles.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.blogspot.fentaro.soundprofilestoggle.R;
import com.blogspot.fentaro.soundprofilestoggle.model.AlarmData;
import com.blogspot.fentaro.soundprofilestoggle.model.Plan;
import com.blogspot.fentaro.soundprofilestoggle.model.Profile;
import com.blogspot.fentaro.soundprofilestoggle.model.Timeline;
import com.blogspot.fentaro.soundprofilestoggle.ui.NoPiaLinearLayoutManager;

import app.util.AppSettings;
import app.util.PlanTimeComparator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callbacks to the hosting screen. Every caller in these files checks for a null listener
     * before using it.
     */
    public static interface PlanActionListener {
        public void showDeleteDialog(Plan item);
        public void showSnackbar(String text);
        public void showProfileDialog(Plan item);
    }

    public final Context context;
    public final LayoutInflater inflater;
    /**
     * Format string with three arguments filled in by the snackbar code: getT() of the scheduled
     * alarm, the time-left text and the formatted alarm date.
     */
    public final String nextAlarmFormat;
    public final int defaultColor;
    /**
     * Set by the owner after construction. While it is null, dialogs and snackbars are skipped,
     * but alarm changes still happen.
     */
    public PlanActionListener listener;

    public final int secondaryColor;
    /**
     * Timeline rows shown after the plan rows. refreshAlarms replaces this with a new list on each
     * call.
     */
    public ArrayList<Timeline> timelines = new ArrayList<Timeline>(7);
    /**
     * Holds only the layout manager made by the most recently created TimelineHolder.
     */
    public NoPiaLinearLayoutManager timelineLayoutManager;

    /**
     * Loads the day names if AppSettings has none yet, because the timeline titles and the day
     * labels index into them.
     */
    public PlanAdapter(Context context) {
        this.context = context;

        inflater = LayoutInflater.from(context);

        // Stable ids let the list match rows across notifyDataSetChanged calls; getItemId supplies
        // them.
        setHasStableIds(true);
        if (AppSettings.dayNames == null) {
            AppSettings.loadDayNames();
        }

        nextAlarmFormat = context.getString(R.string.next_alarm);
        defaultColor = ContextCompat.getColor(context, R.color.bb);
        secondaryColor = ContextCompat.getColor(context, R.color.bb);
    }

    @Override
    public int getItemCount() {
        // Plan rows come first, then timeline rows, which are counted only while there is at least
        // one plan. For example, 3 plans and 2 timelines give 5 rows, and an empty plan list gives
        // 0 rows even if timelines still holds entries.
        return (AppSettings.plans == null || AppSettings.plans.size() <= 0 || timelines == null
                ? 0 : timelines.size()) + (AppSettings.plans == null ? 0 : AppSettings.plans.size());
    }

    @Override
    public long getItemId(int position) {
        Plan item = getPlan(position);
        // Timeline rows get negative ids so they never clash with plan ids
        return item == null ? -1000000 - position : item.getI();
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the last plan is a timeline row (type 2); plan rows are type 1.
        return AppSettings.plans == null || position >= AppSettings.plans.size()
                ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 2:
                TimelineHolder th = (TimelineHolder)holder;
                // Index into timelines; for example, with 3 plans, position 4 is timeline 1.
                int timelinePosition = position - (AppSettings.plans == null ? 0 : AppSettings.plans.size());
                // Only the first timeline row gets top padding, and only the last row of the whole
                // list gets bottom padding, both 16 times AppSettings.scaleFactor.
                th.timelineList.setPadding(0, timelinePosition == 0
                        ? (int)(AppSettings.scaleFactor * 16) : 0, 0, position == getItemCount() - 1
                        ? (int)(AppSettings.scaleFactor * 16) : 0);
                TimelineAdapter tla = (TimelineAdapter)th.timelineList.getAdapter();
                if (tla != null && timelines != null) {
                    Timeline timeline = timelines.get(timelinePosition);
                    // A merged timeline carries a title such as weekday; a single day has none and
                    // falls back to the day name at its id.
                    tla.title = timeline.getTitle() != null
                            ? timeline.getTitle() : AppSettings.dayNames[timeline.getId()];
                    tla.items = timeline.getItems();
                    // The inner adapter always gets a list; an empty one leaves only the title
                    // cell.
                    if (tla.items == null) {
                        tla.items = new ArrayList<Integer>();
                    }
                    tla.notifyDataSetChanged();
                }
                break;
            case 1:
                PlanHolder ph = (PlanHolder)holder;
                Plan planItem = getPlan(position);
                // A position with no plan clears the row's texts and icon and skips the rest.
                if (planItem == null) {
                    ph.timeText.setText("");
                    ph.timeAmPmText.setText("");
                    ph.profileText.setText("");
                    ph.profileIcon.setImageDrawable(null);
                    break;
                }

                for (int i = 0; i < ph.dayViews.length; i++) {
                    ph.dayViews[i].setSelected(planItem.days[i]);
                }
                // Enabled plans are drawn in their own color, disabled ones in defaultColor.
                int color = planItem.isOn() ? planItem.getColor() : defaultColor;

                ph.timeText.setTextColor(color);
                ph.timeAmPmText.setTextColor(color);
                ph.profileText.setTextColor(color);
                ph.profileIcon.setColorFilter(color);

                Profile profile = AppSettings.profileMap.get(planItem.getP());
                if (profile != null) {
                    ph.profileText.setText(profile.getT());
                    ph.profileIcon.setImageResource(AppSettings.profileIcons[profile.getC()]);
                }

                // The listener is removed while setChecked runs, so restoring a recycled row's
                // state does not fire switchListener and reschedule or cancel alarms.
                ph.enabledSwitch.setOnCheckedChangeListener(null);
                ph.enabledSwitch.setChecked(planItem.isOn());
                ph.enabledSwitch.setOnCheckedChangeListener(switchListener);
                // Every row listener finds its Plan through this tag, read either from the row
                // itself or from the parent of the clicked child.
                ph.itemView.setTag(planItem);

                // Also stores the time as an Integer tag on timeRow, which TimeClickListener reads
                // back to seed the picker.
                setTimeText(ph.timeRow, ph.timeText, ph.timeAmPmText, planItem.getTime());

                ph.timeAmPmText.setVisibility(AppSettings.use24Hour ? View.GONE : View.VISIBLE);
                // A new TimeClickListener is made on each bind, so the picker acts on the plan
                // this holder shows now.
                ph.timeRow.setOnClickListener(new TimeClickListener(this, ph, planItem));

                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 2
                ? new TimelineHolder(inflater.inflate(R.layout.item_timeline_rv, parent, false))
                : new PlanHolder(inflater.inflate(R.layout.item_schedule, parent, false));
    }

    /**
     * Returns null when there is no plan list or the index is negative or past the last plan,
     * which is how getItemId tells timeline rows apart.
     */
    public Plan getPlan(int position) {
        if (AppSettings.plans == null) {
            return null;
        } else if (position >= 0 && position < AppSettings.plans.size()) {
            return AppSettings.plans.get(position);
        } else {
            return null;
        }
    }

    /**
     * Sorts the plans by time, then for each day 0 to 6 collects the ids of enabled plans set on
     * that day. With updateAlarmManager it schedules an alarm for each such plan day; with
     * buildTimeline it keeps the non-empty days as timelines, merges equal ones and notifies the
     * list. Returns the alarm with the smallest at among those scheduled for scheduledId. It
     * returns null when scheduledId is 0, updateAlarmManager is false, nothing matched or plans is
     * null.
     */
    public AlarmData refreshAlarms(boolean updateAlarmManager, boolean buildTimeline, int scheduledId) {
        if (AppSettings.plans == null) {
            return null;
        }

        AlarmData scheduled = null;
        try {
            // Sorting first puts each timeline's ids in time order, so two days with the same
            // plans give equal lists in the comparisons below. If the sort throws, the error is
            // ignored and the current order is kept.
            Collections.sort(AppSettings.plans, PlanTimeComparator.TIME_ORDER);
        } catch (Exception e) {}
        // Indexed by day: the merge below treats 0 to 4 as weekdays and 5 and 6 as the weekend. A
        // null entry marks a day with no timeline.
        Timeline[] timelinePerDay = new Timeline[7];
        // A fresh list on each call; when buildTimeline is false it stays empty and no notify is
        // sent.
        timelines = new ArrayList<Timeline>(7);
        Timeline timeline;
        AlarmData alarm;
        for (int i = 0; i < 7; i++) {
            timeline = new Timeline(i);
            for (int j = 0; j < AppSettings.plans.size(); j++) {
                Plan plan = AppSettings.plans.get(j);
                if (plan.isOn() && plan.days[i]) {
                    timeline.getItems().add(plan.getI());
                    if (updateAlarmManager) {
                        alarm = new AlarmData(AppSettings.profileMap.get(plan.getP()));
                        alarm.planId = plan.getI();
                        alarm.day = i;
                        alarm.time = plan.getTime();
                        AppSettings.scheduleAlarm(context, alarm);

                        // Keeps the earliest of this plan's per-day alarms; for example, a plan on
                        // days 1 and 3 yields two alarms, and the one with the smaller at is
                        // returned.
                        if (scheduledId != 0 && plan.getI() == scheduledId) {
                            if (scheduled == null || alarm.at < scheduled.at) {
                                scheduled = alarm;
                            }
                        }
                    }
                }
            }

            // Days without any enabled plan get no timeline row.
            if (timeline.getItems().size() > 0 && buildTimeline) {
                timelines.add(timeline);
                timelinePerDay[i] = timeline;
            }
        }

        if (buildTimeline) {
            // Collapse days with identical plans into "everyday", "weekday" or "weekend" entries
            if (timelines.size() > 1) {
                boolean weekdaysEqual = false;
                boolean weekendEqual = false;
                // The weekend merges when days 5 and 6 both have timelines with the same ids in
                // the same order.
                if (timelinePerDay[5] != null && timelinePerDay[6] != null) {
                    weekendEqual = timelinePerDay[5].getItems().equals(timelinePerDay[6].getItems());
                }
                // All five weekdays can be present only when there are more than four timelines;
                // days 1 to 4 must then each match day 0.
                if (timelines.size() > 4) {
                    weekdaysEqual = timelinePerDay[0] != null && timelinePerDay[1] != null
                            && timelinePerDay[2] != null && timelinePerDay[3] != null
                            && timelinePerDay[4] != null
                            && timelinePerDay[0].getItems().equals(timelinePerDay[1].getItems())
                            && timelinePerDay[0].getItems().equals(timelinePerDay[2].getItems())
                            && timelinePerDay[0].getItems().equals(timelinePerDay[3].getItems())
                            && timelinePerDay[0].getItems().equals(timelinePerDay[4].getItems());
                }

                // When all seven days are equal, for example every day holding plans [3, 7], they
                // collapse into the day 0 entry titled everyday, and the method returns early
                // after notifying.
                if (timelines.size() == 7) {
                    if (weekdaysEqual && weekendEqual) {
                        if (timelinePerDay[0].getItems().equals(timelinePerDay[5].getItems())) {
                            timelines.remove(timelinePerDay[6]);
                            timelines.remove(timelinePerDay[5]);
                            timelines.remove(timelinePerDay[4]);
                            timelines.remove(timelinePerDay[3]);
                            timelines.remove(timelinePerDay[2]);
                            timelines.remove(timelinePerDay[1]);
                            timelines.get(0).setTitle(inflater.getContext().getString(R.string.everyday));
                            notifyDataSetChanged();
                            return scheduled;
                        }
                    }
                }

                // Otherwise the day 0 entry stands for days 0 to 4 and the day 5 entry for days 5
                // and 6. For example, weekdays [3, 7] and weekend [9] end as two rows.
                if (weekdaysEqual) {
                    timelines.remove(timelinePerDay[4]);
                    timelines.remove(timelinePerDay[3]);
                    timelines.remove(timelinePerDay[2]);
                    timelines.remove(timelinePerDay[1]);
                    timelinePerDay[0].setTitle(inflater.getContext().getString(R.string.weekday));
                }
                if (weekendEqual) {
                    timelines.remove(timelinePerDay[6]);
                    timelinePerDay[5].setTitle(inflater.getContext().getString(R.string.weekend));
                }
            }

            notifyDataSetChanged();
        }

        return scheduled;
    }

    /**
     * Cancels the alarms of every enabled plan using profileId. With disablePlans it also switches
     * those plans off and points them at the first profile, or 0 when there is no profile left.
     * Neither rescheduling nor a list refresh happens here.
     */
    public void resetProfilePlans(int profileId, boolean disablePlans) {
        // Requires AppSettings.plans to be non-null, since it is read here without a check.
        for (int i = 0; i < AppSettings.plans.size(); i++) {
            AlarmData alarm;
            Plan item = AppSettings.plans.get(i);
            if (item.getP() == profileId) {
                if (item.isOn()) {
                    for (int j = 0; j < 7; j++) {
                        if (item.days[j]) {
                            // The AlarmData is built only for getId, filled with the same plan id,
                            // day and time that refreshAlarms uses when scheduling.
                            alarm = new AlarmData();
                            alarm.planId = item.getI();
                            alarm.day = j;
                            alarm.time = item.getTime();
                            AppSettings.cancelAlarm(context, alarm.getId());
                        }
                    }
                }

                if (disablePlans) {
                    item.setOn(false);
                    item.setP(AppSettings.profiles == null || AppSettings.profiles.isEmpty() ? 0 : AppSettings.profiles.get(0).getI());
                }
            }
        }
    }

    /**
     * Renders time, given in minutes after midnight, into whichever views are non-null. For
     * example, 545 gives minutes 5 and hour (545 - 5) / 60 = 9.
     */
    public final void setTimeText(View timeRow, TextView timeText, TextView timeAmPm, int time) {
        if (timeRow != null) {
            timeRow.setTag(Integer.valueOf(time));
        }

        Calendar calendar = AppSettings.getCalendar();
        int minutes = time % 60;
        calendar.set(Calendar.HOUR_OF_DAY, (time - minutes) / 60);
        calendar.set(Calendar.MINUTE, minutes);

        if (timeText != null) {
            timeText.setText(AppSettings.use24Hour
                    ? AppSettings.timeFormat24.format(calendar.getTime())
                    : AppSettings.timeFormat12.format(calendar.getTime()));
        }
        // The AM/PM view is written only in 12-hour mode; onBindViewHolder hides it otherwise.
        if (!AppSettings.use24Hour && timeAmPm != null) {
            timeAmPm.setText(AppSettings.amPmFormat.format(calendar.getTime()));
        }
    }

    /**
     * Each timeline row is itself a horizontal RecyclerView with its own TimelineAdapter, whose
     * title and items are filled in later by onBindViewHolder.
     */
    public final class TimelineHolder extends RecyclerView.ViewHolder {

        public final RecyclerView timelineList;

        public TimelineHolder(View v) {
            super(v);

            timelineList = (RecyclerView)v;

            TimelineAdapter adapter = new TimelineAdapter(context, secondaryColor);

            // Overwrites the adapter-level field, so it always refers to the manager of the holder
            // created last.
            timelineLayoutManager = new NoPiaLinearLayoutManager(context);
            timelineLayoutManager.setOrientation(NoPiaLinearLayoutManager.HORIZONTAL);
            timelineList.setLayoutManager(timelineLayoutManager);

            timelineList.setAdapter(adapter);
        }
    }

    /**
     * Looks up the row's views and attaches the shared listeners once; the plan they act on comes
     * from tags set at bind time.
     */
    public final class PlanHolder extends RecyclerView.ViewHolder {
        public final TextView timeText;
        public final TextView timeAmPmText;
        public final TextView profileText;
        public final View timeRow;
        public final ImageView profileIcon;
        public final SwitchCompat enabledSwitch;
        public final TextView[] dayViews;

        public PlanHolder(View v) {
            super(v);

            timeText = v.findViewById(R.id.tvTime);
            timeAmPmText = v.findViewById(R.id.tvTimeAm);
            timeRow = v.findViewById(R.id.vTime);
            enabledSwitch = v.findViewById(R.id.swOn);
            profileIcon = v.findViewById(R.id.imgProf);
            profileText = v.findViewById(R.id.tvProf);
            dayViews = new TextView[7];
            for (int i = 0; i < dayViews.length; i++) {
                // dayViewIds maps each day index to a view id; dayClickListener uses the same
                // array to map a clicked view back to its day.
                dayViews[i] = v.findViewById(AppSettings.dayViewIds[i]);
            }

            profileText.setOnClickListener(profileClickListener);
            for (int i = 0; i < dayViews.length; i++) {
                dayViews[i].setOnClickListener(dayClickListener);
                // Labels use the first three characters of each day name, so every name needs at
                // least three.
                dayViews[i].setText(AppSettings.dayNames[i].substring(0, 3));
            }
            // The timeRow long press reads the tag of its parent, while the row long press reads
            // its own tag; both lead to the delete dialog.
            timeRow.setOnLongClickListener(planLongClickListener);
            v.setOnLongClickListener(rowLongClickListener);
        }
    }

    /**
     * Expects the switch to be a direct child of the tagged row view; anywhere else no Plan is
     * found and the change is ignored.
     */
    public final CompoundButton.OnCheckedChangeListener switchListener =
            new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView == null) {
                return;
            }
            ViewParent parent = buttonView.getParent();
            Object tag = parent instanceof View ? ((View)parent).getTag() : null;
            if (!(tag instanceof Plan)) {
                return;
            }
            Plan item = (Plan)tag;
            item.setOn(isChecked);

            // Switching off cancels the alarm of each selected day. Switching on needs no step
            // here, because refreshAlarms schedules every enabled plan.
            if (!isChecked) {
                for (int i = 0; i < 7; i++) {
                    if (item.days[i]) {
                        AlarmData alarm = new AlarmData();
                        alarm.planId = item.getI();
                        alarm.day = i;
                        alarm.time = item.getTime();
                        AppSettings.cancelAlarm(context, alarm.getId());
                    }
                }
            }

            // Rebuilds the timelines, reschedules alarms and returns this plan's earliest alarm
            // for the message.
            AlarmData scheduled = refreshAlarms(true, true, item.getI());
            // A snackbar appears only when switching on, with a known alarm time and a non-empty
            // time-left text.
            if (context != null && listener != null && isChecked && scheduled != null
                    && scheduled.at != 0L) {
                Calendar c = Calendar.getInstance();
                String timeLeft = AppSettings.formatTimeLeft(context.getResources(),
                        c.getTimeInMillis(), scheduled.at);
                if (!TextUtils.isEmpty(timeLeft)) {
                    listener.showSnackbar(String.format(nextAlarmFormat, scheduled.getT(), timeLeft,
                            AppSettings.alarmDateFormat.format(new Date(scheduled.at))));
                }
            }
        }
    };

    /**
     * Toggles the day whose view id matches the clicked view; if the plan is on, that day's alarm
     * is scheduled or cancelled at once.
     */
    public final View.OnClickListener dayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            ViewParent parent = v.getParent();
            Object tag = parent instanceof View ? ((View)parent).getTag() : null;
            if (!(tag instanceof Plan)) {
                return;
            }
            Plan item = (Plan)tag;

            for (int i = 0; i < 7; i++) {
                if (AppSettings.dayViewIds[i] == v.getId()) {
                    item.days[i] = !item.days[i];
                    if (item.isOn()) {
                        AlarmData alarm = new AlarmData(AppSettings.profileMap.get(item.getP()));
                        alarm.planId = item.getI();
                        alarm.day = i;
                        alarm.time = item.getTime();

                        if (item.days[i]) {
                            AppSettings.scheduleAlarm(context, alarm);
                        } else {
                            AppSettings.cancelAlarm(context, alarm.getId());
                        }
                    }
                    break;
                }
            }

            // Runs even when no id matched, and schedules every enabled plan day again.
            AlarmData scheduled = refreshAlarms(true, true, item.getI());
            if (context != null && listener != null && item.isOn() && scheduled != null
                    && scheduled.at != 0L) {
                Calendar c = Calendar.getInstance();
                String timeLeft = AppSettings.formatTimeLeft(context.getResources(),
                        c.getTimeInMillis(), scheduled.at);
                if (!TextUtils.isEmpty(timeLeft)) {
                    listener.showSnackbar(String.format(nextAlarmFormat, scheduled.getT(), timeLeft,
                            AppSettings.alarmDateFormat.format(new Date(scheduled.at))));
                }
            }
        }
    };

    /**
     * Opens the profile dialog for the row's plan. The row is not rebound here.
     */
    public final View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null || listener == null) {
                return;
            }
            ViewParent parent = v.getParent();
            Object tag = parent instanceof View ? ((View)parent).getTag() : null;
            if (!(tag instanceof Plan)) {
                return;
            }
            Plan item = (Plan)tag;
            listener.showProfileDialog(item);
        }
    };

    /**
     * Attached to timeRow, so the Plan comes from the tag of timeRow's parent. Returning true
     * consumes the long press.
     */
    public final View.OnLongClickListener planLongClickListener =
            new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v == null || listener == null) {
                return false;
            }
            ViewParent parent = v.getParent();
            Object tag = parent instanceof View ? ((View)parent).getTag() : null;
            if (!(tag instanceof Plan)) {
                return false;
            }
            Plan item = (Plan)tag;
            listener.showDeleteDialog(item);
            return true;
        }
    };

    /**
     * Attached to the row view itself, which carries the Plan tag directly.
     */
    public final View.OnLongClickListener rowLongClickListener =
            new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v == null || listener == null) {
                return false;
            }
            Object tag = v.getTag();
            if (!(tag instanceof Plan)) {
                return false;
            }
            Plan item = (Plan)tag;
            listener.showDeleteDialog(item);
            return true;
        }
    };
}
