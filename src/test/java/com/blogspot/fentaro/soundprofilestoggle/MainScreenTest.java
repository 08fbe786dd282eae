/*
 * Drives MainActivity under Robolectric and checks its main list: a ringer-mode row, one row per
 * profile, a schedule row and a volume row. A tap on a profile applies all four stream levels and
 * stores the profile's index in curr. The sliders write volumes and follow outside changes through
 * settingsObserver. Pausing or stopping writes profiles and plans back to prefs so the next start
 * reads them. TWO and row are shared with the other test classes.
 */
package com.blogspot.fentaro.soundprofilestoggle;

import static com.blogspot.fentaro.soundprofilestoggle.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

import app.profiles.ui.ProfileListAdapter;
import app.util.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Two profiles in their stored JSON form. t is the name, c the icon index and i the id, while
     * m, r, a and n are the media, ring, alarm and notification levels the tests expect after the
     * profile is applied.
     */
    public static final String TWO = "[{\"t\":\"Loud\",\"c\":1,\"i\":11,\"m\":9,\"r\":6,\"a\":5,\"n\":4},"
            + "{\"t\":\"Quiet\",\"c\":2,\"i\":22,\"m\":1,\"r\":0,\"a\":1,\"n\":0}]";

    public static RecyclerView.ViewHolder row(MainActivity m, int position) {
        return rowAt(m.recyclerView, position);
    }

    static MainActivity withTwoProfiles() {
        // apply is enough here because SharedPreferences changes its in-memory values at once,
        // before the activity starts and reads them.
        prefs().edit().putString("profiles", TWO).apply();
        return main().get();
    }

    @Test
    public void firstStartShowsTitleBarRowsAndHowTo() {
        // update_host is pointed at a loopback address before the first start.
        prefs().edit().putString("profiles", TWO).putString("update_host", "http://127.0.0.1:9/").apply();
        reset();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(m.getString(R.string.app_name), m.titleText.getText().toString());
        assertEquals(View.VISIBLE, m.moreIcon.getVisibility());
        assertEquals(View.VISIBLE, m.addIcon.getVisibility());
        assertEquals(View.GONE, m.backIcon.getVisibility());
        assertEquals(View.GONE, m.doneIcon.getVisibility());
        // Five rows: ringer mode at 0, Loud at 1, Quiet at 2, schedule at 3 and volume at 4.
        assertEquals(5, m.profileAdapter.getItemCount());
        assertTrue(row(m, 0) instanceof ProfileListAdapter.RingerModeViewHolder);
        assertEquals("Quiet", ((ProfileListAdapter.ProfileViewHolder) row(m, 2)).nameText.getText().toString());
        assertTrue(row(m, 3) instanceof ProfileListAdapter.ScheduleViewHolder);
        assertTrue(row(m, 4) instanceof ProfileListAdapter.VolumeViewHolder);
        // A first start opens the how-to dialog.
        assertTrue(dialogText().contains("How to use"));
        NotificationManager nm = (NotificationManager) m.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel("ScheduledSoundProfileChange"));
        assertNotNull(AppSettings.alarmDateFormat);
        assertTrue(prefs().contains("ignore_notification"));
        // s counts launches and is 1 after the first start; rateDialogAppearsOnceAfter33Launches
        // seeds it at 33.
        assertEquals(1, prefs().getInt("s", 0));
    }

    @Test
    public void tapOnProfileSetsItsLevelsAndSelectsIt() {
        policyAccess(true);
        MainActivity m = withTwoProfiles();
        row(m, 1).itemView.performClick();
        AudioManager am = audio();
        assertEquals(9, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(6, am.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(4, am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        // curr stores the profile's list index, 0 for Loud, not its id; the id 11 is what the
        // adapter keeps as selectedProfileId.
        assertEquals(0, prefs().getInt("curr", -1));
        assertEquals(11, m.profileAdapter.selectedProfileId);
        assertEquals(9, m.profileAdapter.mediaSeekBar.getProgress());
        // ring at its minimum vibrates
        row(m, 2).itemView.performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, am.getRingerMode());
        assertEquals(1, prefs().getInt("curr", -1));
    }

    @Test
    public void profileNeedingSilentWithoutAccessShowsToggleHelp() {
        policyAccess(false);
        MainActivity m = withTwoProfiles();
        // vibrate_on_ring_off changes after the activity has started, so loadSettings rereads it
        // into AppSettings before the tap.
        prefs().edit().putBoolean("vibrate_on_ring_off", false).apply();
        AppSettings.loadSettings(prefs());
        row(m, 2).itemView.performClick();
        // Without access and with vibrate_on_ring_off false, Quiet is not applied: the mode stays
        // normal, curr is never written, and a dialog asks the user to switch the toggle.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
        assertFalse(prefs().contains("curr"));
        assertTrue(dialogText().contains(m.getString(R.string.switch_the_toggle)));
    }

    @Test
    public void ringerModeIconsSetTheModeOrAskForAccess() {
        policyAccess(true);
        MainActivity m = withTwoProfiles();
        m.onResume();
        ProfileListAdapter a = m.profileAdapter;
        // Binding row 0 is what fills the adapter's ringer icon fields; binding it again later
        // picks up the new selection.
        row(m, 0);
        a.ringerVibrateIcon.performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
        row(m, 0);
        assertTrue(a.ringerVibrateIcon.isSelected());

        // onResume is called again after access is revoked so the activity sees the change. The
        // silent tap then leaves vibrate in place and shows help whose positive button opens the
        // policy access settings.
        policyAccess(false);
        m.onResume();
        a.ringerSilentIcon.performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(m).getNextStartedActivity().getAction());
    }

    @Test
    public void slidersSetVolumesFollowOutsideChangesAndPreview() {
        prefs().edit().putBoolean("play_sound", true).apply();
        // Every media source reports a 200 ms duration, so the preview tone ends within the 300 ms
        // idled below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        MainActivity m = withTwoProfiles();
        // Binding the volume row at position 4 fills the adapter's seek bar fields.
        row(m, 4);
        SeekBar ring = m.profileAdapter.ringSeekBar;
        ring.setProgress(3);
        // setProgress alone writes nothing; the volume is written when the listener's
        // onStopTrackingTouch runs, as at the end of a real drag.
        shadowOf(ring).getOnSeekBarChangeListener().onStopTrackingTouch(ring);
        assertEquals(3, audio().getStreamVolume(AudioManager.STREAM_RING));
        assertTrue(m.profileAdapter.player.isPlaying());
        // a second media drag while the tone plays keeps the second level when it ends
        SeekBar media = m.profileAdapter.mediaSeekBar;
        for (int level : new int[] {5, 9}) {
            media.setProgress(level);
            shadowOf(media).getOnSeekBarChangeListener().onStopTrackingTouch(media);
        }
        // 300 ms passes the 200 ms tone, so whatever runs when the tone completes has already
        // happened before the check.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(9, audio().getStreamVolume(AudioManager.STREAM_MUSIC));

        // adjustingVolume is cleared by hand before the observer is called directly. The outside
        // alarm change to 2 must then appear on the alarm slider.
        m.profileAdapter.adjustingVolume = false;
        audio().setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        m.settingsObserver.onChange(false);
        assertEquals(2, m.profileAdapter.alarmSeekBar.getProgress());
    }

    @Test
    public void pauseStoresProfilesAndPlansForTheNextStart() {
        ActivityController<MainActivity> c = main();
        // No profiles are stored beforehand, so after the pause the list holds only Night, and the
        // restart shows four rows: ringer, Night, schedule and volume.
        MainActivity.saveProfile(c.get(), null, "Night", 3);
        c.pause();
        assertTrue(prefs().getString("profiles", "").contains("Night"));
        // With no plans, pause still writes an empty JSON array.
        assertEquals("[]", prefs().getString("plans", null));
        MainActivity again = main().get();
        assertEquals("Night", AppSettings.profiles.get(0).getT());
        assertEquals(4, again.profileAdapter.getItemCount());
    }

    @Test
    public void leavingFromScheduleOrEditorStopsAndStoresLists() {
        for (int screen = 0; screen < 2; screen++) {
            // Plan 7 on weekdays, built by ScheduleTest, gives the plans list something to write
            // back.
            prefs().edit().putString("profiles", TWO).putString("plans", "[" + ScheduleTest.plan(7, true, ScheduleTest.WEEKDAYS) + "]").apply();
            ActivityController<MainActivity> c = main();
            if (screen == 0) {
                ScheduleTest.open(c.get());
            } else {
                ProfileEditorTest.open(c.get());
            }
            // Both keys are removed after the screen opens, so finding them again proves that
            // pause and stop rewrite them from memory.
            prefs().edit().remove("profiles").remove("plans").apply();
            c.pause().stop();
            assertTrue(prefs().getString("profiles", "").contains("Quiet"));
            assertTrue(prefs().getString("plans", "").contains("\"i\":7"));
        }
    }
}
