/*
 * Runs the app's scheduled and quick-settings paths under Robolectric with no user involved. Each
 * test starts from one plan and the two profiles of MainScreenTest and lets AppSettings schedule
 * the plan. It then plays the role of the system: it takes the pending alarm or job off its
 * scheduler and hands the intent or parameters to AlarmService or MyJobService. Finally it checks
 * the stream volumes, the foreground notification and that exactly one follow-up alarm or job was
 * scheduled. The MuteTileService tests drive onClick and onStartListening and read the tile state,
 * the label and the saved TILE_OLD profile.
 */
package com.blogspot.fentaro.soundprofilestoggle;

import static com.blogspot.fentaro.soundprofilestoggle.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

import app.util.AppSettings;
import com.blogspot.fentaro.soundprofilestoggle.model.Profile;
import com.blogspot.fentaro.soundprofilestoggle.receiver.AlarmService;
import com.blogspot.fentaro.soundprofilestoggle.receiver.MuteTileService;
import com.blogspot.fentaro.soundprofilestoggle.receiver.MyJobService;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /** Plan 3 runs profile 11 ("Loud") on Wednesdays at 8:00. */
    static final String PLAN = "[{\"i\":3,\"p\":11,\"time\":480,\"days\":[false,false,true,false,false,false,false],\"on\":true}]";

    @Before
    public void setUp() {
        reset();
        // Exact alarms are allowed by default so that rescheduleAlarms takes the AlarmManager
        // path; runJob turns this off to reach JobScheduler.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        policyAccess(true);
        // With with_ring stored, the tests run as if the user's stream choices were already set;
        // beforeSetupScheduledChangesSetEveryStream removes it to cover the other case.
        prefs().edit().putString("profiles", MainScreenTest.TWO).putString("plans", PLAN).putBoolean("with_ring", true).commit();
    }

    static AlarmManager alarms() {
        return (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
    }

    /** Schedules the plans as the app does and takes the alarm off the manager, as firing does. */
    static ShadowAlarmManager.ScheduledAlarm fire() {
        // The profiles are loaded first because the plan refers to profile 11 by id. The alarm
        // intent then carries that profile's own fields in AlarmData, as the rewrite in
        // alarmsQueuedTogetherEachApplyTheirOwnProfile shows.
        AppSettings.loadProfiles(context(), prefs());
        AppSettings.rescheduleAlarms(context(), prefs());
        List<ShadowAlarmManager.ScheduledAlarm> list = shadowOf(alarms()).getScheduledAlarms();
        // The single plan must yield exactly one alarm, so any other count fails here rather than
        // later.
        assertEquals(1, list.size());
        // Cancelling the alarm removes it from the shadow list, so the counts taken after the
        // service runs see only the alarm the service itself scheduled.
        alarms().cancel(list.get(0).operation);
        reset();
        return list.get(0);
    }

    static void runWorker() {
        // Idles every looper, not only the main one, because AlarmService does its work on its own
        // mServiceLooper.
        for (Looper l : ShadowLooper.getAllLoopers()) {
            shadowOf(l).idle();
        }
    }

    @Test
    public void alarmPostsNotificationReschedulesAndAppliesProfile() {
        ShadowAlarmManager.ScheduledAlarm alarm = fire();
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // startCommand with start id 1 delivers the saved intent the way the system would when the
        // alarm fires.
        AlarmService service = Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1).get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("ScheduledSoundProfileChange", n.getChannelId());
        assertEquals("Loud", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(service.getString(R.string.app_name_schedule), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Loud has c 1, so its icon is profileIcons[1].
        assertEquals(AppSettings.profileIcons[1], n.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The notification is posted at once, but the rescheduling and the volume change happen
        // only after the worker looper runs.
        runWorker();
        List<ShadowAlarmManager.ScheduledAlarm> next = shadowOf(alarms()).getScheduledAlarms();
        assertEquals(1, next.size());
        // The clock has not moved, so the next Wednesday 8:00 is the same instant and the
        // rescheduled alarm matches the fired one; 480 minutes is 8 × 60.
        assertEquals(alarm.triggerAtTime, next.get(0).triggerAtTime);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(Calendar.WEDNESDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(480, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        // The trigger must fall within the coming week, no more than 7 days of 86,400,000 ms each.
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() <= 7 * 86400000L);
        assertNotNull(((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("ScheduledSoundProfileChange"));
        // 9, 6 and 4 are Loud's m, r and n values from TWO.
        assertEquals(9, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(6, audio().getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(4, audio().getStreamVolume(AudioManager.STREAM_NOTIFICATION));
    }

    @Test
    public void alarmsQueuedTogetherEachApplyTheirOwnProfile() {
        Intent loud = shadowOf(fire().operation).getSavedIntent();
        // The second intent copies the first but swaps id 11 for 22 and media 9 for 1 inside
        // AlarmData, so the two deliveries differ only in the profile they carry.
        Intent quiet = new Intent(loud).putExtra("AlarmData", loud.getStringExtra("AlarmData")
                .replace("\"i\":11", "\"i\":22").replace("\"m\":9", "\"m\":1"));
        ServiceController<AlarmService> c = Robolectric.buildService(AlarmService.class, loud).create();
        Looper worker = ReflectionHelpers.getField(c.get(), "mServiceLooper");
        // Pausing the service looper queues both start commands before either runs, which is what
        // makes them arrive together.
        shadowOf(worker).pause();
        c.startCommand(0, 1).withIntent(quiet).startCommand(0, 2);
        // The first task applies only the first intent's media level 9. Idling then runs the
        // second, giving 1, so each queued command uses its own AlarmData and not shared state.
        shadowOf(worker).runOneTask();
        assertEquals(9, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        shadowOf(worker).idle();
        assertEquals(1, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void alarmOfRemovedProfileChangesNothing() {
        // The plan now points to profile 99, which TWO does not contain.
        prefs().edit().putString("plans", PLAN.replace("\"p\":11", "\"p\":99")).commit();
        Intent intent = shadowOf(fire().operation).getSavedIntent();
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
        runWorker();
        // Music stays at the hand-set 3, yet the plan is still rescheduled once.
        assertEquals(3, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
    }

    /** Schedules the plans where exact alarms are not allowed and runs the job as the scheduler would. */
    static MyJobService runJob() {
        // Without exact-alarm permission, rescheduleAlarms uses JobScheduler, so the first pending
        // job is the plan's.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        AppSettings.loadProfiles(context(), prefs());
        AppSettings.rescheduleAlarms(context(), prefs());
        JobScheduler scheduler = (JobScheduler) context().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        // Cancelling every job leaves only what onStartJob schedules for the count checked below.
        scheduler.cancelAll();
        reset();
        // JobParameters is built by reflection with the job's id and extras and nulls elsewhere.
        // The argument types must match a constructor of the framework Robolectric runs, or
        // callConstructor throws.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                from(IBinder.class, null), from(String.class, null),
                from(int.class, job.getId()), from(PersistableBundle.class, job.getExtras()),
                from(Bundle.class, null), from(ClipData.class, null),
                from(int.class, 0), from(boolean.class, false),
                from(boolean.class, false), from(boolean.class, false),
                from(Uri[].class, null), from(String[].class, null),
                from(Network.class, null));
        MyJobService service = Robolectric.buildService(MyJobService.class).create().get();
        // Returning false means the job finished inside onStartJob with no background work left
        // for the scheduler to wait on.
        assertFalse(service.onStartJob(params));
        assertEquals(1, scheduler.getAllPendingJobs().size());
        return service;
    }

    @Test
    public void jobReschedulesAndAppliesProfileWithoutNotification() {
        MyJobService service = runJob();
        // The job path posts no foreground notification.
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(9, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(6, audio().getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void beforeSetupScheduledChangesSetEveryStream() {
        // With with_ring removed and with_media false, the first job still sets media to Loud's 9.
        // Once with_ring is stored, the second job leaves media at the hand-set 2, so with_media
        // is honoured only after with_ring exists.
        prefs().edit().remove("with_ring").putBoolean("with_media", false).commit();
        runJob();
        assertEquals(9, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        prefs().edit().putBoolean("with_ring", true).commit();
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        runJob();
        assertEquals(2, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    static void levels(int v) {
        // Sets music, ring, alarm and notification to one level v; these are the four streams
        // whose levels decide the tile state in the tests below.
        for (int s : new int[]{AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING, AudioManager.STREAM_ALARM, AudioManager.STREAM_NOTIFICATION}) {
            audio().setStreamVolume(s, v, 0);
        }
    }

    @Test
    public void tileTapMutesAndTapAgainRestores() {
        levels(5);
        MuteTileService service = Robolectric.buildService(MuteTileService.class).create().get();
        // The first tap saves the current levels as TILE_OLD, whose m is 5, drops music to 0 and
        // switches to vibrate.
        service.onClick();
        Tile tile = service.getQsTile();
        assertEquals(Tile.STATE_ACTIVE, tile.getState());
        assertEquals(service.getString(R.string.muted), tile.getLabel().toString());
        assertEquals(5, AppSettings.gson.fromJson(prefs().getString("TILE_OLD", null), Profile.class).getM().intValue());
        assertEquals(0, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
        // A device reads the ring stream as 0 in vibrate mode; Robolectric keeps the old level.
        audio().setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        // A fresh service instance works out its state in onStartListening, so the tile shows
        // muted without relying on the earlier object.
        service = Robolectric.buildService(MuteTileService.class).create().get();
        service.onStartListening();
        assertEquals(Tile.STATE_ACTIVE, service.getQsTile().getState());
        // The second tap restores the TILE_OLD levels, 5 for music and ring, and normal ringer
        // mode.
        service.onClick();
        assertEquals(Tile.STATE_INACTIVE, service.getQsTile().getState());
        assertEquals(service.getString(R.string.mute), service.getQsTile().getLabel().toString());
        assertEquals(5, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(5, audio().getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
    }

    @Test
    public void tileWithoutPolicyAccessOpensItsSettings() {
        // With no policy access and vibrate_on_ring_off false, the tap opens the notification
        // policy access settings, shows no toast and leaves the ring level at 5.
        policyAccess(false);
        prefs().edit().putBoolean("vibrate_on_ring_off", false).commit();
        levels(5);
        MuteTileService service = Robolectric.buildService(MuteTileService.class).create().get();
        service.onClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, started.getAction());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(5, audio().getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void tileListeningShowsMutedOnlyAtSilentLevelsAndReschedules() {
        levels(0);
        MuteTileService service = Robolectric.buildService(MuteTileService.class).create().get();
        // onStartListening also reschedules the plan, hence the one alarm.
        service.onStartListening();
        assertEquals(Tile.STATE_ACTIVE, service.getQsTile().getState());
        assertEquals(service.getString(R.string.muted), service.getQsTile().getLabel().toString());
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
        // One stream above 0, here alarm at 3, is enough to show the tile as not muted.
        audio().setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
        service.onStartListening();
        assertEquals(Tile.STATE_INACTIVE, service.getQsTile().getState());
        assertEquals(service.getString(R.string.mute), service.getQsTile().getLabel().toString());
    }
}
