/*
 * Drives the profile editor of the main screen under Robolectric. Each test stores a profile list,
 * builds MainActivity, and opens the editor with the first profile row's edit button through
 * open(). It then works the editor's seek bars, preview player and buttons. The checks cover the
 * title bar, the stored JSON under "profiles", AppSettings' lists and the audio streams. Every
 * click that changes fragments is followed by idle() before anything is asserted, and open()
 * expects the profiles to be stored first so that row 1 is a profile row.
 */
package com.blogspot.fentaro.soundprofilestoggle;

import static com.blogspot.fentaro.soundprofilestoggle.MainScreenTest.TWO;
import static com.blogspot.fentaro.soundprofilestoggle.MainScreenTest.row;
import static com.blogspot.fentaro.soundprofilestoggle.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.blogspot.fentaro.soundprofilestoggle.model.Plan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.profiles.ui.ProfileListAdapter;
import app.schedule.ProfileFragment;
import app.util.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditorTest {

    /** The main screen with two profiles, the editor open on the first. */
    static ProfileFragment open(MainActivity m) {
        ((ProfileListAdapter.ProfileViewHolder) row(m, 1)).editButton.performClick();
        // The editor is looked up only after idle(), once the click's fragment change has settled;
        // the cast throws if anything other than a ProfileFragment is on top.
        idle();
        return (ProfileFragment) MainActivity.currentFragment(m);
    }

    static MainActivity start() {
        // TWO holds two profiles; the first, titled Loud, is the one open() edits.
        prefs().edit().putString("profiles", TWO).apply();
        return main().get();
    }

    @Test
    public void editButtonOpensEditorWithTitleBarAndBackRestoresIt() {
        MainActivity m = start();
        ProfileFragment f = open(m);
        // getT() gives the profile's title, which the title bar shows unchanged while it swaps its
        // icons for back and done.
        assertEquals("Loud", f.profile.getT());
        assertEquals("Loud", m.titleText.getText().toString());
        assertEquals(View.VISIBLE, m.titleIcon.getVisibility());
        assertEquals(View.VISIBLE, m.backIcon.getVisibility());
        assertEquals(View.VISIBLE, m.doneIcon.getVisibility());
        assertEquals(View.GONE, m.moreIcon.getVisibility());
        assertEquals(View.GONE, m.addIcon.getVisibility());
        // Back leaves with no fragment on top and brings back the app name and the more icon.
        m.backIcon.performClick();
        idle();
        assertNull(MainActivity.currentFragment(m));
        assertEquals(m.getString(R.string.app_name), m.titleText.getText().toString());
        assertEquals(View.GONE, m.backIcon.getVisibility());
        assertEquals(View.VISIBLE, m.moreIcon.getVisibility());
    }

    @Test
    public void barsFollowStreamsAndRingMinimumAndPreview() {
        // ignore_notification hides the notification bar, and play_sound makes a user change of a
        // bar start a preview.
        prefs().edit().putBoolean("play_sound", true).putBoolean("ignore_notification", true).apply();
        // A 200 ms clip lets the shadow player report playing once a preview starts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        MainActivity m = start();
        ProfileFragment f = open(m);
        AudioManager am = audio();
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_RING), f.ringSeekBar.getMax());
        // The first profile stores ring level 6, so the bar opens at 6 on a scale whose maximum is
        // the ring stream's.
        assertEquals(6, f.ringSeekBar.getProgress());
        assertEquals(View.GONE, f.notifSeekBar.getVisibility());
        assertEquals(View.GONE, f.callSeekBar.getVisibility());
        assertEquals(View.VISIBLE, f.alarmSeekBar.getVisibility());
        SeekBar.OnSeekBarChangeListener ring = shadowOf(f.ringSeekBar).getOnSeekBarChangeListener();
        // At 0 the ring info line and the vibrate icon appear; at 4 the info line goes away again.
        f.ringSeekBar.setProgress(0);
        assertEquals(View.VISIBLE, f.ringInfo.getVisibility());
        assertEquals(R.drawable.ic_vibrate, shadowOf(f.ringIcon.getDrawable()).getCreatedFromResId());
        // setProgress reports the change with fromUser false, so the listener is called directly
        // with true to start the preview as a drag would.
        ring.onProgressChanged(f.ringSeekBar, 0, true);
        assertTrue(f.player.isPlaying());
        f.ringSeekBar.setProgress(4);
        assertEquals(View.GONE, f.ringInfo.getVisibility());
    }

    @Test
    public void leavingDuringPreviewReleasesPlayerAndPutsMusicBack() {
        prefs().edit().putBoolean("play_sound", true).apply();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // Music at 4 is the level the editor must put back after the preview changes it.
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        ProfileFragment f = open(start());
        // A user change of the alarm bar to 7 starts a preview, which moves the music stream away
        // from 4.
        shadowOf(f.alarmSeekBar).getOnSeekBarChangeListener().onProgressChanged(f.alarmSeekBar, 7, true);
        MediaPlayer player = f.player;
        assertTrue(player.isPlaying());
        assertNotEquals(4, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        f.cancelButton.performClick();
        idle();
        // Cancelling while the clip plays releases the player, leaving it in END, and returns
        // music to 4.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(4, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void doneStoresLevelsThatSurviveATapAndApply() {
        // Policy access is granted so that tapping a profile can set the stream volumes checked
        // below.
        policyAccess(true);
        MainActivity m = start();
        ProfileFragment f = open(m);
        f.alarmSeekBar.setProgress(2);
        f.doneButton.performClick();
        idle();
        assertNull(MainActivity.currentFragment(m));
        // The alarm level is saved in the profile's JSON under key a, here 2.
        assertTrue(prefs().getString("profiles", "").contains("\"a\":2"));
        // Tapping the second profile and then the first applies the stored alarm level 2 to the
        // alarm stream.
        row(m, 2).itemView.performClick();
        row(m, 1).itemView.performClick();
        assertEquals(2, audio().getStreamVolume(AudioManager.STREAM_ALARM));
        // the title bar's done icon saves as well
        f = open(m);
        f.alarmSeekBar.setProgress(3);
        m.doneIcon.performClick();
        idle();
        assertEquals(Integer.valueOf(3), AppSettings.profiles.get(0).getA());
    }

    @Test
    public void cancelChangesNothing() {
        MainActivity m = start();
        ProfileFragment f = open(m);
        f.alarmSeekBar.setProgress(1);
        f.cancelButton.performClick();
        idle();
        assertNull(MainActivity.currentFragment(m));
        // The first profile keeps its alarm level 5, although the bar was moved to 1.
        assertEquals(Integer.valueOf(5), AppSettings.profiles.get(0).getA());
    }

    @Test
    public void deleteRemovesProfileAndResetsItsPlans() {
        // One profile with id 5, and one plan that points at it through p 5 and is on.
        prefs().edit().putString("profiles", "[{\"t\":\"Only\",\"c\":0,\"i\":5,\"m\":3}]")
                .putString("plans", "[{\"i\":7,\"p\":5,\"color\":1,\"time\":600,\"days\":[true,false,false,false,false,false,false],\"on\":true}]")
                .apply();
        MainActivity m = main().get();
        ProfileFragment f = open(m);
        f.deleteButton.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation names the profile being deleted.
        assertTrue(dialogText().contains(m.getString(R.string.delete_, "Only")));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(AppSettings.profiles.isEmpty());
        assertFalse(AppSettings.profileMap.containsKey(5));
        assertEquals("[]", prefs().getString("profiles", null));
        Plan plan = AppSettings.plans.get(0);
        // The plan that used the deleted profile is switched off, and its profile id is reset to
        // 0.
        assertFalse(plan.isOn());
        assertEquals(0, plan.getP());
        assertNull(MainActivity.currentFragment(m));
        // With no profiles left, the main screen shows the no-profiles text.
        assertTrue(texts(m.coordinatorLayout).contains(m.getString(R.string.no_profiles)));
    }
}
