/*
 * Covers the time scheduler screen and the alarm handling behind it. start() allows exact alarms
 * in the shadow AlarmManager, stores two profiles and a JSON array of plans built by plan(), and
 * builds MainActivity. open() then taps the schedule row to show ScheduleFragment. Tests act on
 * plan rows, on the title bar's add and back icons and on dialogs. They check AppSettings' plan
 * list and map, the stored "plans" string, the alarms in ShadowAlarmManager, pending jobs and the
 * boot receiver's enabled state. The alarm test calls AppSettings.scheduleAlarm and cancelAlarm
 * directly, without the screen.
 */
package com.blogspot.fentaro.soundprofilestoggle;

import static com.blogspot.fentaro.soundprofilestoggle.MainScreenTest.TWO;
import static com.blogspot.fentaro.soundprofilestoggle.MainScreenTest.row;
import static com.blogspot.fentaro.soundprofilestoggle.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.blogspot.fentaro.soundprofilestoggle.model.AlarmData;
import com.blogspot.fentaro.soundprofilestoggle.model.Plan;
import com.blogspot.fentaro.soundprofilestoggle.receiver.AlarmService;
import com.blogspot.fentaro.soundprofilestoggle.receiver.BootReceiver;
import com.blogspot.fentaro.soundprofilestoggle.receiver.MyJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.profiles.ui.PlanAdapter;
import app.schedule.ScheduleFragment;
import app.util.AppSettings;

import dev.doubledot.doki.ui.DokiActivity;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /** A plan of profile 11 ("Loud") at 10:00. */
    static String plan(int id, boolean on, String days) {
        // time counts minutes after midnight, so 600 is 10:00; days holds seven booleans, one per
        // day.
        return "{\"i\":" + id + ",\"p\":11,\"color\":-8899156,\"time\":600,\"days\":[" + days + "],\"on\":" + on + "}";
    }

    /**
     * Five days on and two off, so an enabled plan with these days schedules five alarms.
     */
    static final String WEEKDAYS = "true,true,true,true,true,false,false";

    static ScheduleFragment open(MainActivity m) {
        // The schedule row is second from the end of the main list, so counting back from the item
        // count holds for any number of profile rows; its vTimeBg view takes the tap.
        row(m, m.profileAdapter.getItemCount() - 2).itemView.findViewById(R.id.vTimeBg).performClick();
        idle();
        return (ScheduleFragment) MainActivity.currentFragment(m);
    }

    static MainActivity start(String plans) {
        // With exact alarms allowed, scheduling goes to AlarmManager, not to JobScheduler.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        prefs().edit().putString("profiles", TWO).putString("plans", plans).apply();
        return main().get();
    }

    static PlanAdapter.PlanHolder planRow(ScheduleFragment f, int position) {
        // Position 0 of the fragment's list is the first plan's row.
        return (PlanAdapter.PlanHolder) rowAt(f.recyclerView, position);
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void scheduleRowOpensPlansAndFoldedTimeline() {
        // Plan 7 is on and plan 8 is off, both on weekdays, and they fold into a single timeline
        // titled weekday.
        MainActivity m = start("[" + plan(7, true, WEEKDAYS) + "," + plan(8, false, WEEKDAYS) + "]");
        ScheduleFragment f = open(m);
        assertEquals(m.getString(R.string.time_scheduler), m.titleText.getText().toString());
        assertEquals(View.VISIBLE, m.backIcon.getVisibility());
        assertEquals(View.VISIBLE, m.addIcon.getVisibility());
        assertEquals(View.GONE, f.emptyView.getVisibility());
        assertEquals(1, f.planAdapter.timelines.size());
        assertEquals(m.getString(R.string.weekday), f.planAdapter.timelines.get(0).getTitle());
        assertEquals("Loud", planRow(f, 0).profileText.getText().toString());
        // Position 2 holds a nested RecyclerView of timeline cells; its row 0 is bound first so
        // the texts read below include the cell showing Loud at 10:00.
        RecyclerView cells = (RecyclerView) f.recyclerView.findViewHolderForAdapterPosition(2).itemView;
        rowAt(cells, 0);
        assertTrue(texts(cells).contains("Loud"));
        assertTrue(texts(cells).contains("10:00"));
    }

    @Test
    public void addIconAddsPlanThatSurvivesLeavingAndAProfileTap() {
        MainActivity m = start("[]");
        ScheduleFragment f = open(m);
        // An empty plan list shows the empty view until the add icon creates a plan.
        assertEquals(View.VISIBLE, f.emptyView.getVisibility());
        m.addIcon.performClick();
        assertEquals(1, f.planAdapter.getItemCount());
        assertEquals(View.GONE, f.emptyView.getVisibility());
        // The new plan's id is kept to check that it survives going back and tapping a profile,
        // and that it reached the stored "plans" JSON.
        int id = AppSettings.plans.get(0).getI();
        m.backIcon.performClick();
        idle();
        row(m, 1).itemView.performClick();
        assertEquals(id, AppSettings.plans.get(0).getI());
        assertTrue(prefs().getString("plans", "").contains("\"i\":" + id));
    }

    @Test
    public void addIconWorksWithNoProfilesAndSkipsANullEntry() {
        // Two cases: no profiles at all, and TWO with a null entry put in front of its first
        // element.
        for (String profiles : new String[] {"[]", "[null," + TWO.substring(1)}) {
            prefs().edit().putString("profiles", profiles).putString("plans", "[]").apply();
            MainActivity m = main().get();
            open(m);
            m.addIcon.performClick();
            // A new plan takes the first non-null profile's id, 11, or 0 when there is no profile.
            assertEquals(profiles.equals("[]") ? 0 : 11, AppSettings.plans.get(0).getP());
        }
    }

    @Test
    public void switchDaysAndTimeRescheduleAndShowNextAlarm() {
        MainActivity m = start("[" + plan(7, false, WEEKDAYS) + "]");
        ScheduleFragment f = open(m);
        PlanAdapter.PlanHolder h = planRow(f, 0);
        // Turning the switch on schedules one alarm per chosen day, five for weekdays, and shows a
        // message that names the profile.
        h.enabledSwitch.setChecked(true);
        idle();
        assertEquals(5, alarms().getScheduledAlarms().size());
        assertTrue(texts(m.coordinatorLayout).contains("Loud in "));
        // After 4444 ms and one more second of main-looper time, the message is gone.
        ShadowLooper.idleMainLooper(4444, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(texts(m.coordinatorLayout).contains("Loud in "));
        // Clearing day 0 drops that day from the plan and cancels its alarm, which leaves four.
        h.dayViews[0].performClick();
        assertFalse(AppSettings.plans.get(0).days[0]);
        assertEquals(4, alarms().getScheduledAlarms().size());
        h.timeRow.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 7:30 is stored as 7 × 60 + 30 = 450 minutes; the four alarms are replaced rather than
        // added to, and the next one fires at hour 7.
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(450, AppSettings.plans.get(0).getTime());
        assertEquals(4, alarms().getScheduledAlarms().size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms().peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        // Switching the plan off cancels all of its alarms.
        h.enabledSwitch.setChecked(false);
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void profileTapOnPlanChoosesAnotherProfile() {
        MainActivity m = start("[" + plan(7, true, WEEKDAYS) + "]");
        ScheduleFragment f = open(m);
        planRow(f, 0).profileText.performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 1 of the dialog's profile list is the second profile, Quiet with id 22; picking it
        // closes the dialog and relabels the plan row.
        rowAt(find(d.getWindow().getDecorView(), RecyclerView.class), 1).itemView.performClick();
        assertEquals(22, AppSettings.plans.get(0).getP());
        assertFalse(d.isShowing());
        assertEquals("Quiet", planRow(f, 0).profileText.getText().toString());
    }

    @Test
    public void longPressDeletesPlanAndItsAlarms() {
        MainActivity m = start("[" + plan(7, true, WEEKDAYS) + "]");
        ScheduleFragment f = open(m);
        // The plan was stored as on, and rescheduling it here gives five weekday alarms before the
        // delete.
        AppSettings.rescheduleAlarms(m, prefs());
        assertEquals(5, alarms().getScheduledAlarms().size());
        // A long press asks for confirmation, and its positive button deletes the plan.
        planRow(f, 0).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(AppSettings.plans.isEmpty());
        assertFalse(AppSettings.planMap.containsKey(7));
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertEquals(View.VISIBLE, f.emptyView.getVisibility());
        // The stored list is checked after onPause, when it reads [].
        m.onPause();
        assertEquals("[]", prefs().getString("plans", null));
    }

    @Test
    public void leavingRefreshesSummaryAndBootReceiver() {
        MainActivity m = start("[" + plan(7, false, WEEKDAYS) + "]");
        ScheduleFragment f = open(m);
        // Enabling a plan and leaving sets the schedule row's summary to weekday and enables
        // BootReceiver; with no plan on, the summary reads off and the receiver is disabled.
        planRow(f, 0).enabledSwitch.setChecked(true);
        m.backIcon.performClick();
        idle();
        // With two profiles stored, row 3 is the schedule row.
        TextView desc = ((app.profiles.ui.ProfileListAdapter.ScheduleViewHolder) row(m, 3)).descText;
        assertEquals(m.getString(R.string.weekday), desc.getText().toString());
        ComponentName boot = new ComponentName(m, BootReceiver.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, m.getPackageManager().getComponentEnabledSetting(boot));
        f = open(m);
        planRow(f, 0).enabledSwitch.setChecked(false);
        m.backIcon.performClick();
        idle();
        assertEquals(m.getString(R.string.off), ((app.profiles.ui.ProfileListAdapter.ScheduleViewHolder) row(m, 3)).descText.getText().toString());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, m.getPackageManager().getComponentEnabledSetting(boot));
    }

    @Test
    public void alarmsStartTheServiceOrFallBackToJobs() {
        // Plan 3, day index 2, time 450 (7:30); r is 4 and travels with the alarm in its JSON.
        AlarmData alarm = new AlarmData();
        alarm.planId = 3;
        alarm.day = 2;
        alarm.time = 450;
        alarm.setR(4);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        AppSettings.scheduleAlarm(context(), alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.at);
        // Day index 2 lands on a Wednesday at hour 7, within the next seven days.
        assertEquals(Calendar.WEDNESDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertTrue(alarm.at > System.currentTimeMillis() && alarm.at <= System.currentTimeMillis() + 7 * 86400000L);
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms().peekNextScheduledAlarm();
        assertEquals(alarm.at, scheduled.getTriggerAtMs());
        // The alarm's PendingIntent targets AlarmService and carries the alarm as JSON under the
        // AlarmData extra.
        Intent intent = shadowOf(scheduled.operation).getSavedIntent();
        assertEquals(AlarmService.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("AlarmData").contains("\"r\":4"));
        // Cancelling by getId() removes the alarm from AlarmManager.
        AppSettings.cancelAlarm(context(), alarm.getId());
        assertEquals(0, alarms().getScheduledAlarms().size());

        // Without exact alarms, scheduling falls back to a JobScheduler job under the same id.
        // MyJobService serves it with the same JSON, and no alarm is set.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        AppSettings.scheduleAlarm(context(), alarm);
        JobScheduler jobs = (JobScheduler) context().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = jobs.getPendingJob(alarm.getId());
        assertEquals(MyJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.getExtras().getString("AlarmData").contains("\"r\":4"));
        assertEquals(0, alarms().getScheduledAlarms().size());
        AppSettings.cancelAlarm(context(), alarm.getId());
        // cancelAlarm removes the pending job as well.
        assertNull(jobs.getPendingJob(alarm.getId()));
    }

    @Test
    public void warningBarShowsForVendorAutostartAndHides() {
        // A vendor autostart settings activity is registered so that it resolves, which makes the
        // warning bar and its why text show.
        ComponentName vendor = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(vendor);
        MainActivity m = start("[]");
        ScheduleFragment f = open(m);
        assertEquals(View.VISIBLE, f.notWorkView.getVisibility());
        assertEquals(View.VISIBLE, f.whyView.getVisibility());
        // In the warning dialog, the positive button opens the vendor activity and the negative
        // one opens DokiActivity. The neutral one hides the bar and stores warning_bar false.
        f.notWorkView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(vendor, shadowOf(m).getNextStartedActivity().getComponent());
        f.notWorkView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(DokiActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        f.notWorkView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(View.GONE, f.notWorkView.getVisibility());
        assertFalse(prefs().getBoolean("warning_bar", true));
    }
}
