/*
 * Tests the settings screen reached from the main menu. open() clicks the settings menu entry and
 * returns SettingsFragment, and leave() presses back. Preference values are written to shared
 * preferences at once, and the main screen and AppSettings pick them up after leave(). Checks
 * cover which options exist and when they are visible, the vibrate option's icon swap, the colour
 * picker dialog, and the sound preview when play_sound is on.
 */
package com.blogspot.fentaro.soundprofilestoggle;

import static com.blogspot.fentaro.soundprofilestoggle.MainScreenTest.TWO;
import static com.blogspot.fentaro.soundprofilestoggle.MainScreenTest.row;
import static com.blogspot.fentaro.soundprofilestoggle.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

import app.schedule.SettingsFragment;
import app.util.AppSettings;
import colorpicker.ColorPickerView;
import dialogs.ColorPickerDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static SettingsFragment open(MainActivity m) {
        // idle() lets the settings fragment appear before it is read.
        MenuDialogsTest.menuEntry(m, R.id.settings).performClick();
        idle();
        return (SettingsFragment) MainActivity.currentFragment(m);
    }

    static void leave(MainActivity m) {
        m.backIcon.performClick();
        idle();
    }

    static int iconOf(Preference p) {
        // Icons are compared by the drawable resource id they were created from.
        return shadowOf(p.getIcon()).getCreatedFromResId();
    }

    @Test
    public void menuOpensSettingsWithEveryOption() {
        MainActivity m = main().get();
        SettingsFragment f = open(m);
        assertEquals(m.getString(R.string.prefs), m.titleText.getText().toString());
        assertEquals(View.VISIBLE, m.backIcon.getVisibility());
        // The settings page is drawn on a plain white background.
        assertEquals(Color.WHITE, ((ColorDrawable) f.getView().getBackground()).getColor());
        // Each of these keys must be a switch; the two colour keys are checked only for presence.
        for (String key : new String[]{"with_media", "with_ring", "with_alarm", "with_notification", "with_call",
                "with_accessibility", "vibrate_on_ring_off", "close_on_select", "play_sound", "hide_ringer_mode",
                "hide_sliders", "show_vibrate_info", "keep_selection", "warning_bar"}) {
            assertTrue(key, f.findPreference(key) instanceof SwitchPreferenceCompat);
        }
        assertNotNull(f.findPreference("color_bg"));
        assertNotNull(f.findPreference("color_txt"));
    }

    @Test
    public void leavingAppliesOptionsAndKeepsRingOn() {
        policyAccess(true);
        prefs().edit().putString("profiles", TWO).apply();
        MainActivity m = main().get();
        SettingsFragment f = open(m);
        // Clicking a switch preference flips it, here hide_sliders and with_alarm.
        f.findPreference("hide_sliders").performClick();
        f.findPreference("with_alarm").performClick();
        leave(m);
        assertEquals(m.getString(R.string.app_name), m.titleText.getText().toString());
        assertEquals(View.VISIBLE, m.moreIcon.getVisibility());
        // With sliders hidden, the main list has four rows.
        assertEquals(4, m.profileAdapter.getItemCount());
        // With with_alarm flipped, tapping the first profile leaves the alarm stream at 2 while
        // music moves to 9.
        audio().setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        row(m, 1).itemView.performClick();
        assertEquals(2, audio().getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(9, audio().getStreamVolume(AudioManager.STREAM_MUSIC));

        f = open(m);
        // After these three switches are flipped, ring still counts as on, both in AppSettings and
        // in the stored value.
        for (String key : new String[]{"with_media", "with_ring", "with_notification"}) {
            f.findPreference(key).performClick();
        }
        leave(m);
        assertTrue(AppSettings.withRing);
        assertTrue(prefs().getBoolean("with_ring", false));
    }

    @Test
    public void vibrateOptionShowsAndSwapsItsIcon() {
        MainActivity m = main().get();
        SettingsFragment f = open(m);
        Preference vibrate = f.findPreference("vibrate_on_ring_off");
        // The vibrate option starts on with the vibrate icon; one click stores false and swaps the
        // icon.
        assertEquals(R.drawable.ic_vibrate, iconOf(vibrate));
        vibrate.performClick();
        assertFalse(prefs().getBoolean("vibrate_on_ring_off", true));
        assertEquals(R.drawable.ic_notifications_off, iconOf(vibrate));
    }

    @Test
    public void notificationAndWarningOptionsShowOnlyWhereTheyApply() {
        // ignore_notification hides the notification switch, and the warning bar switch stays
        // hidden while no vendor autostart activity resolves.
        prefs().edit().putBoolean("ignore_notification", true).apply();
        MainActivity m = main().get();
        SettingsFragment f = open(m);
        assertFalse(f.findPreference("with_notification").isVisible());
        assertFalse(f.findPreference("warning_bar").isVisible());
        leave(m);

        prefs().edit().putBoolean("ignore_notification", false).apply();
        // Once such an activity is registered and a new MainActivity is built, both options are
        // visible.
        shadowOf(m.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
        m = main().get();
        f = open(m);
        assertTrue(f.findPreference("with_notification").isVisible());
        assertTrue(f.findPreference("warning_bar").isVisible());
    }

    @Test
    public void colourPreferenceOpensPickerAndStoresChoice() {
        MainActivity m = main().get();
        SettingsFragment f = open(m);
        f.findPreference("color_bg").performClick();
        idle();
        // The picker is a dialog fragment tagged with the preference key and targeted back at the
        // settings fragment.
        ColorPickerDialog picker = (ColorPickerDialog) m.getSupportFragmentManager().findFragmentByTag("color_bg");
        assertSame(f, picker.getTargetFragment());
        AlertDialog d = (AlertDialog) picker.getDialog();
        // Setting the picker view's colour and pressing OK stores it under color_bg at once;
        // AppSettings.bgColor takes it only after leaving.
        find(d.getWindow().getDecorView(), ColorPickerView.class).setColor(0xFF00C853);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0xFF00C853, prefs().getInt("color_bg", 0));
        leave(m);
        assertEquals(0xFF00C853, AppSettings.bgColor);
    }

    @Test
    public void playSoundTurnedOnPreviewsAndPutsMediaBack() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        prefs().edit().putString("profiles", TWO).apply();
        MainActivity m = main().get();
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        // Binding row 4 gives the adapter its ringSeekBar, the main screen's ring slider.
        row(m, 4);
        SeekBar ring = m.profileAdapter.ringSeekBar;
        ring.setProgress(3);
        // With play_sound off, finishing a ring drag leaves music at 4.
        shadowOf(ring).getOnSeekBarChangeListener().onStopTrackingTouch(ring);
        assertEquals(4, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        open(m).findPreference("play_sound").performClick();
        leave(m);
        ring.setProgress(5);
        shadowOf(ring).getOnSeekBarChangeListener().onStopTrackingTouch(ring);
        // With play_sound on, the same drag plays the 200 ms clip and moves music; after 300 ms of
        // looper time the clip has ended and music is back at 4.
        assertTrue(m.profileAdapter.player.isPlaying());
        assertNotEquals(4, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(4, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
