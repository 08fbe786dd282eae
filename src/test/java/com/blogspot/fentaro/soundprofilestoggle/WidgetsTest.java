/*
 * Tests the three widget providers and their configure activities with Robolectric's
 * ShadowAppWidgetManager, which creates widgets, runs the provider's update for them and keeps the
 * RemoteViews each last applied as inflated views. setUp clears AppSettings' static lists, grants
 * notification-policy access and stores the two profiles in TWO, so each test starts from the same
 * list. Taps are reproduced by reading the PendingIntent stored on a view, checking it is an
 * immutable broadcast, and handing its intent to the named receiver with deliver(); settle() then
 * drains what the receiver posted. Levels are set and read through the audio service in the fixed
 * STREAMS order: music, ring, alarm, notification.
 */
package com.blogspot.fentaro.soundprofilestoggle;

import static android.appwidget.AppWidgetManager.*;
import static com.blogspot.fentaro.soundprofilestoggle.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import colorpicker.ColorPickerView;
import app.util.AppSettings;

import com.blogspot.fentaro.soundprofilestoggle.receiver.WidgetProvider;
import com.blogspot.fentaro.soundprofilestoggle.receiver.WidgetProvider2;
import com.blogspot.fentaro.soundprofilestoggle.receiver.WidgetProvider4;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * As the tests use them, "i" is the id a widget stores under "w" + widgetId (11 Loud, 22
     * Soft), "c" picks profileIcons, and "m", "r", "a", "n" are the music, ring, alarm and
     * notification levels, so applying Soft gives volumes() "3 2 2 1" and Loud "9 6 5 4".
     */
    static final String TWO = "[{\"t\":\"Loud\",\"c\":1,\"i\":11,\"m\":9,\"r\":6,\"a\":5,\"n\":4},"
            + "{\"t\":\"Soft\",\"c\":2,\"i\":22,\"m\":3,\"r\":2,\"a\":2,\"n\":1}]";

    ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        reset();
        policyAccess(true);
        prefs().edit().putString("profiles", TWO).apply();
        widgets = shadowOf(getInstance(context()));
    }

    static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    String title(int widgetId) {
        return text(widgets.getViewFor(widgetId), R.id.tvIcon);
    }

    static int background(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    static int image(View widget, int id) {
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The intent a tap on the view sends: an immutable broadcast. */
    static Intent click(View widget, int viewId) {
        // An applied RemoteViews keeps a view's click PendingIntent as a tag under the framework
        // id "pending_intent_tag"; looking the id up by name avoids a hidden R constant.
        int tag = Resources.getSystem().getIdentifier("pending_intent_tag", "id", "android");
        PendingIntent pi = (PendingIntent) widget.findViewById(viewId).getTag(tag);
        // A mutable or non-broadcast PendingIntent fails the test here, before its intent is used.
        assertTrue(shadowOf(pi).isBroadcast() && shadowOf(pi).isImmutable());
        return shadowOf(pi).getSavedIntent();
    }

    /** Delivers an explicit broadcast to its receiver only, as Android does. */
    static void deliver(Intent intent) throws Exception {
        ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance()).onReceive(context(), intent);
        // A fresh receiver built from the component's class name gets the intent, so other
        // receivers for the same action never see it; then whatever onReceive posted runs before
        // the test reads views.
        settle();
    }

    /** Runs what was posted, failing when the broadcasts keep posting more. */
    static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 50 tasks: a chain of broadcasts that keeps posting leaves the looper busy, and
        // the assertion below fails instead of the test hanging.
        for (int i = 0; i < 50 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue(looper.isIdle());
    }

    static Intent update(Class<?> provider, int... ids) {
        // Same shape as the system's update broadcast: the update action, the explicit provider
        // class and the widget ids extra.
        return new Intent(ACTION_APPWIDGET_UPDATE).setClass(context(), provider).putExtra(EXTRA_APPWIDGET_IDS, ids);
    }

    static <T extends Activity> T configure(Class<T> activity, int id) {
        // The configure intent carries the id of the widget to set up, and setup() brings the
        // activity to resumed.
        return Robolectric.buildActivity(activity, new Intent(ACTION_APPWIDGET_CONFIGURE).putExtra(EXTRA_APPWIDGET_ID, id))
                .setup().get();
    }

    static final int[] STREAMS = {AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING, AudioManager.STREAM_ALARM,
            AudioManager.STREAM_NOTIFICATION};

    static void volumes(int... levels) {
        // Levels fill STREAMS in order, so fewer levels leave the later streams unchanged; more
        // than four overruns STREAMS and throws.
        for (int i = 0; i < levels.length; i++) {
            audio().setStreamVolume(STREAMS[i], levels[i], 0);
        }
    }

    static String volumes() {
        StringBuilder sb = new StringBuilder();
        for (int stream : STREAMS) {
            sb.append(audio().getStreamVolume(stream)).append(' ');
        }
        // For example "3 2 2 1" after Soft is applied; trim drops the trailing space.
        return sb.toString().trim();
    }

    @Test
    public void widgetOneSetUpStoresProfileAndColoursOrCancels() {
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget);
        WidgetConfigureActivity a = configure(WidgetConfigureActivity.class, id);
        // Configuration opens on the first profile; tapping row 1 switches the preview to Soft.
        assertEquals("Loud", a.iconText.getText().toString());
        rowAt(a.recyclerView, 1).itemView.performClick();
        assertEquals("Soft", a.iconText.getText().toString());

        a.pickBgLabel.performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ColorPickerView) ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0)).setColor(Color.BLUE);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.BLUE, background(a.pickBgView));
        assertEquals(Color.BLUE, background(a.iconBg));

        a.btnApply.performClick();
        // Apply stores Soft's "i" of 22 under "w" + id, keeps the chosen background as the shared
        // "color_bg", returns RESULT_OK with the same widget id and redraws that widget.
        assertEquals(22, prefs().getInt("w" + id, 0));
        assertEquals(Color.BLUE, prefs().getInt("color_bg", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(id, shadowOf(a).getResultIntent().getIntExtra(EXTRA_APPWIDGET_ID, 0));
        assertEquals("Soft", title(id));
        assertEquals(Color.BLUE, background(widgets.getViewFor(id).findViewById(R.id.iconBg)));

        int other = widgets.createWidget(WidgetProvider.class, R.layout.widget);
        WidgetConfigureActivity b = configure(WidgetConfigureActivity.class, other);
        // Cancel returns RESULT_CANCELED, finishes, and stores nothing for the second widget.
        b.btnCancel.performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
        assertTrue(b.isFinishing());
        assertFalse(prefs().contains("w" + other));
    }

    @Test
    public void widgetOneShowsItsProfileAndATapAppliesIt() throws Exception {
        int[] ids = widgets.createWidgets(WidgetProvider.class, R.layout.widget, 2);
        // Both ids and "color_txt" are written before the update, which reads them to pick each
        // widget's profile and label colour.
        prefs().edit().putInt("w" + ids[0], 11).putInt("w" + ids[1], 22).putInt("color_txt", Color.YELLOW).apply();
        deliver(update(WidgetProvider.class, ids));
        assertEquals("Loud", title(ids[0]));
        View w = widgets.getViewFor(ids[1]);
        assertEquals("Soft", title(ids[1]));
        assertEquals(Color.YELLOW, ((TextView) w.findViewById(R.id.tvIcon)).getCurrentTextColor());
        // Soft's "c" of 2 selects profileIcons[2]; image() compares the resource id the drawable
        // was created from.
        assertEquals(AppSettings.profileIcons[2], image(w, R.id.imgIcon));

        // Tapping the Soft widget applies its levels and records its index in TWO, 1, as "curr".
        deliver(click(w, R.id.iconBg));
        assertEquals("3 2 2 1", volumes());
        assertEquals(1, prefs().getInt("curr", -1));
    }

    @Test
    public void widgetTwoCyclesWithWrapAndFollowsTheDevice() throws Exception {
        // The device already holds Soft's levels, so the new widget shows Soft and the count 2/2:
        // second of two profiles.
        volumes(3, 2, 2, 1);
        int id = widgets.createWidget(WidgetProvider2.class, R.layout.widget2);
        assertEquals("Soft", title(id));
        assertEquals("2/2", text(widgets.getViewFor(id), R.id.tvCount));

        // One tap moves past the last profile and wraps to the first: Loud's levels are applied
        // and "curr" becomes 0.
        deliver(click(widgets.getViewFor(id), R.id.iconBg));
        assertEquals("9 6 5 4", volumes());
        assertEquals(0, prefs().getInt("curr", -1));
        assertEquals("Loud", title(id));

        // Music at 7 matches no profile: with keep_selection the widget keeps Loud and "curr" 0,
        // without it the title empties and "curr" becomes -1.
        volumes(7, 2, 2, 1);
        prefs().edit().putBoolean("keep_selection", true).apply();
        deliver(update(WidgetProvider2.class, id));
        assertEquals("Loud", title(id));
        assertEquals(0, prefs().getInt("curr", -1));
        prefs().edit().putBoolean("keep_selection", false).apply();
        deliver(update(WidgetProvider2.class, id));
        assertEquals("", title(id));
        // A default of 0 makes a missing key fail, since -1 is expected.
        assertEquals(-1, prefs().getInt("curr", 0));
    }

    @Test
    public void widgetTwoWithNoProfilesLeavesLevelsAlone() throws Exception {
        // With no profiles stored, the title is empty and neither a tap nor an update changes any
        // level.
        prefs().edit().remove("profiles").putBoolean("keep_selection", true).apply();
        volumes(3, 2, 2, 1);
        int id = widgets.createWidget(WidgetProvider2.class, R.layout.widget2);
        assertEquals("", title(id));
        deliver(click(widgets.getViewFor(id), R.id.iconBg));
        deliver(update(WidgetProvider2.class, id));
        assertEquals("3 2 2 1", volumes());
    }

    @Test
    public void widgetFourSetUpStoresStreamsAndDrawsLevels() {
        // Alarm at its maximum, so the widget should draw the last levelIcons entry for it.
        audio().setStreamVolume(AudioManager.STREAM_ALARM, audio().getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
        int id = widgets.createWidget(WidgetProvider4.class, R.layout.widget4);
        Widget4ConfigureActivity a = configure(Widget4ConfigureActivity.class, id);
        assertTrue(a.mediaSwitch.isChecked());
        // Ring on, media off, ring off, ring on: ring ends checked and media unchecked; alarm is
        // then switched on, and each wrap view's visibility follows its switch.
        a.ringSwitch.performClick();
        a.mediaSwitch.performClick();
        a.ringSwitch.performClick();
        assertTrue(a.ringSwitch.isChecked());
        a.alarmSwitch.performClick();
        assertEquals(View.VISIBLE, a.alarmWrap.getVisibility());
        assertEquals(View.GONE, a.mediaWrap.getVisibility());

        a.applyButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String stored = "";
        // Flags are stored per widget as key + id; concatenating the set ones in this fixed order
        // gives "w4aw4r", meaning alarm and ring are the only streams stored.
        for (String key : new String[]{"w4m", "w4a", "w4n", "w4r", "w4l", "w4e"}) {
            stored += prefs().getBoolean(key + id, false) ? key : "";
        }
        assertEquals("w4aw4r", stored);
        View w = widgets.getViewFor(id);
        assertEquals(View.GONE, w.findViewById(R.id.wMedia).getVisibility());
        assertEquals(View.VISIBLE, w.findViewById(R.id.ivAlarmV).getVisibility());
        assertEquals(AppSettings.levelIcons[AppSettings.levelIcons.length - 1], image(w, R.id.ivAlarmV));
    }

    @Test
    public void updateWidgetsRedrawsAllKindsAndProviderFourDoesNotLoop() {
        int one = widgets.createWidget(WidgetProvider.class, R.layout.widget);
        int two = widgets.createWidget(WidgetProvider2.class, R.layout.widget2);
        int four = widgets.createWidget(WidgetProvider4.class, R.layout.widget4);
        volumes(9, 6, 5, 4);
        prefs().edit().putInt("w" + one, 22).putBoolean("w4a" + four, true).putInt("color_bg", Color.RED).apply();
        // One call redraws every kind: widget one from its stored 22 (Soft), widget two from the
        // current levels 9 6 5 4 (Loud), widget four from its alarm flag, with "color_bg" as
        // background.
        AppSettings.updateWidgets(context(), prefs());
        assertEquals("Soft", title(one));
        assertEquals("Loud", title(two));
        assertEquals(Color.RED, background(widgets.getViewFor(two).findViewById(R.id.iconBg)));
        assertEquals(View.VISIBLE, widgets.getViewFor(four).findViewById(R.id.ivAlarmV).getVisibility());

        // At the alarm stream's minimum, widget four shows ic_off_base for it.
        audio().setStreamVolume(AudioManager.STREAM_ALARM, AppSettings.minVolume(audio(), AudioManager.STREAM_ALARM), 0);
        // sendBroadcast records the intent; exactly one recorded broadcast after settle shows that
        // provider four's update sent no further broadcast.
        context().sendBroadcast(update(WidgetProvider4.class, four));
        settle();
        assertEquals(1, shadowOf((Application) context()).getBroadcastIntents().size());
        assertEquals(R.drawable.ic_off_base, image(widgets.getViewFor(four), R.id.ivAlarmB));

        AppSettings.updateNotification(context(), prefs());
        // The channel exists once updateNotification has run.
        assertNotNull(context().getSystemService(NotificationManager.class).getNotificationChannel("ScheduledSoundProfileChange"));
    }
}
