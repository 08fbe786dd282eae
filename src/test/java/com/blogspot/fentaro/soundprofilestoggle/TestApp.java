/*
 * Gives the Robolectric tests shared access to the application context, its default preferences,
 * the audio service and the notification-policy flag, plus helpers that walk view trees.
 * AppSettings keeps its parsed lists in static fields that outlive a test, so main() and the
 * tests' own start helpers call reset() before creating an activity. main() then writes
 * "update_host" and "s" before the activity is built, so onCreate already reads them. idle() runs
 * what onCreate and later actions posted to the main looper, so assertions see the finished state.
 */
package com.blogspot.fentaro.soundprofilestoggle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppSettings;

/**
 * Test helpers: the app's preferences and services, and the main screen started as Android starts
 * it, its update check pointed at a closed port of this machine.
 */
public class TestApp {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    public static AudioManager audio() {
        return (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
    }

    public static void policyAccess(boolean granted) {
        // Only the shadow's answer changes; call it before the code under test asks
        // NotificationManager whether policy access is granted.
        shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(granted);
    }

    /** Forgets the lists a former test left in the static state. */
    public static void reset() {
        AppSettings.profiles = null;
        AppSettings.plans = null;
        AppSettings.profileMap = null;
        AppSettings.planMap = null;
    }

    public static ActivityController<MainActivity> main() {
        reset();
        // apply() updates the in-memory preferences at once, so the activity built on the next
        // line already sees both values.
        prefs().edit().putString("update_host", "http://127.0.0.1:9/").putInt("s", 1).apply();
        // setup() drives create, start, postCreate, resume and visible in that order, as a real
        // launch does.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** The texts shown under a view, one per line. */
    public static String texts(View v) {
        // A TextView yields its text plus a newline even when the text is empty, so labels "A" and
        // "" give "A\n\n"; Button and EditText are TextViews too and end the descent here.
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        // Children are visited depth-first in index order; a view that is neither a TextView nor a
        // ViewGroup adds "".
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The first view of the given type under v, or null. */
    public static <T extends View> T find(View v, Class<T> type) {
        // v itself is tested first, so find(x, View.class) returns x; otherwise the first match in
        // depth-first, pre-order child order wins.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        // The ViewGroup test sits in the loop condition, so a leaf that doesn't match falls
        // straight through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lays the list out large enough for every row and returns the row at position. */
    public static RecyclerView.ViewHolder rowAt(RecyclerView list, int position) {
        // An EXACTLY 2000 by 4000 px size is independent of the window, so the list binds every
        // row that fits in 4000 px; a position beyond that, or past the adapter's count, gives
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The texts of the dialog shown last, or "" when it is not showing. */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Both checks matter: with no dialog ever shown the latest is null, and a dismissed dialog
        // can still be the one returned.
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    public static void idle() {
        // Runs every task due at the looper's current time without advancing its clock, so delayed
        // posts stay queued; UpdateCheckTest uses idleFor for those.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
