/*
 * Keeps the app's working state in static fields shared by screens, widgets and services, and acts
 * on the device through AudioManager, AlarmManager, JobScheduler and AppWidgetManager.
 * loadSettings must run before createProfile, applyProfile or the widget drawing, because they all
 * read the options. loadProfiles must run before anything reads profiles, profileMap, plans or
 * planMap, which stay null until then. Profiles and plans are stored as JSON in the preferences,
 * and each list is mirrored by an id map rebuilt on every load. Scheduling keys both the alarm and
 * the job by the alarm id, so cancelAlarm can clear either one.
 */
package app.util;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.PersistableBundle;
import android.service.quicksettings.TileService;
import android.view.View;
import android.widget.RemoteViews;

import androidx.preference.PreferenceManager;

import com.blogspot.fentaro.soundprofilestoggle.R;
import com.blogspot.fentaro.soundprofilestoggle.model.AlarmData;
import com.blogspot.fentaro.soundprofilestoggle.model.Plan;
import com.blogspot.fentaro.soundprofilestoggle.model.Profile;
import com.blogspot.fentaro.soundprofilestoggle.receiver.AlarmService;
import com.blogspot.fentaro.soundprofilestoggle.receiver.MuteTileService;
import com.blogspot.fentaro.soundprofilestoggle.receiver.MyJobService;
import com.blogspot.fentaro.soundprofilestoggle.receiver.WidgetProvider;
import com.blogspot.fentaro.soundprofilestoggle.receiver.WidgetProvider2;
import com.blogspot.fentaro.soundprofilestoggle.receiver.WidgetProvider4;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.profiles.ui.PlanAdapter;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Shared state of the app: the profiles and plans, the options read from the default
 * preferences, and the helpers that apply a profile, schedule plans and draw the widgets.
 */
public class AppSettings {

    /**
     * Called when a change needs Do-Not-Disturb (notification policy) access that is missing.
     */
    public interface CompletionCallback {
        /**
         * Invoked synchronously inside applyProfile, on the caller's thread, just before it
         * returns false.
         */
        void onComplete();
    }

    /**
     * Created lazily by initGson; every method here that reads or writes JSON calls initGson
     * first.
     */
    public static Gson gson;

    /**
     * Positions in this list are what the stored "curr" index and the ProfileAdapter rows refer
     * to. The list may contain null entries, which the id map skips.
     */
    public static List<Profile> profiles;
    /**
     * Maps id to profile and is rebuilt by loadProfiles; with duplicate ids the later profile wins
     * in the map while the list keeps both.
     */
    public static HashMap<Integer, Profile> profileMap;
    /**
     * Loaded by loadPlans the same way as profiles, with planMap keyed by Plan.getI().
     */
    public static List<Plan> plans;
    public static HashMap<Integer, Plan> planMap;

    /** Profile icons, indexed by Profile.c; the icon dialog shows them six per row. */
    public static int[] profileIcons = {
            R.drawable.ic_profile_0, R.drawable.ic_profile_1, R.drawable.ic_profile_2,
            R.drawable.ic_profile_3, R.drawable.ic_profile_4, R.drawable.ic_profile_5,
            R.drawable.ic_profile_6, R.drawable.ic_profile_7, R.drawable.ic_profile_8,
            R.drawable.ic_profile_9, R.drawable.ic_profile_10, R.drawable.ic_profile_11};
    /** Level bars of widget 4, indexed by getVolumeLevel; 0 is off. */
    public static int[] levelIcons = {
            R.drawable.ic_off_base, R.drawable.ic_level_1, R.drawable.ic_level_2,
            R.drawable.ic_level_3, R.drawable.ic_level_4};
    /** The day views of a plan row, Monday first, as dayNames and Plan.days. */
    public static int[] dayViewIds = {
            R.id.day0, R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6};
    /**
     * Filled by loadDayNames in the default locale in force at the time of that call; null before
     * it.
     */
    public static String[] dayNames;

    public static boolean use24Hour;
    public static SimpleDateFormat alarmDateFormat;
    public static SimpleDateFormat timelineTimeFormat;
    public static SimpleDateFormat timeFormat12;
    public static SimpleDateFormat amPmFormat;
    public static SimpleDateFormat timeFormat24;
    public static float scaleFactor = 1f;

    // Options, read by loadSettings
    public static boolean withMedia, withRing, withAlarm, withNotification, withCall, withAccessibility;
    /** Notification volume follows ring on this device, so it is not set on its own. */
    public static boolean ignoreNotification;
    /**
     * Makes applyProfile choose vibrate instead of silent when a profile's ring level is at the
     * stream minimum.
     */
    public static boolean vibrateOnRingOff;
    public static boolean closeOnSelect;
    public static boolean playSound;
    public static boolean headerHidden;
    public static boolean footerHidden;
    public static boolean showVibrateInfo;
    public static boolean keepSelection;
    /**
     * Computed by loadSettings; false until loadSettings has run once in this process.
     */
    public static boolean setupDone;
    public static int bgColor;
    public static int textColor;

    /**
     * Creates the shared Gson only on the first call; later calls keep the same instance.
     */
    public static void initGson() {
        if (gson == null) {
            gson = new Gson();
        }
    }

    /**
     * The given preferences, or the default ones when null; the settings screen writes there.
     */
    public static SharedPreferences getPrefs(Context context, SharedPreferences prefs) {
        return prefs != null ? prefs : PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Reads every option from the preferences.
     */
    public static void loadSettings(SharedPreferences prefs) {
        // Defaults apply only when a key is absent: media, ring, alarm and notification are
        // managed unless switched off, while call and accessibility are managed only when switched
        // on.
        withMedia = prefs.getBoolean("with_media", true);
        withRing = prefs.getBoolean("with_ring", true);
        withAlarm = prefs.getBoolean("with_alarm", true);
        withNotification = prefs.getBoolean("with_notification", true);
        withCall = prefs.getBoolean("with_call", false);
        withAccessibility = prefs.getBoolean("with_accessibility", false);
        ignoreNotification = prefs.getBoolean("ignore_notification", false);
        vibrateOnRingOff = prefs.getBoolean("vibrate_on_ring_off", true);
        closeOnSelect = prefs.getBoolean("close_on_select", false);
        playSound = prefs.getBoolean("play_sound", false);
        // The keys "hide_ringer_mode" and "hide_sliders" feed headerHidden and footerHidden, so
        // the preference keys differ from the field names.
        headerHidden = prefs.getBoolean("hide_ringer_mode", false);
        footerHidden = prefs.getBoolean("hide_sliders", false);
        showVibrateInfo = prefs.getBoolean("show_vibrate_info", true);
        keepSelection = prefs.getBoolean("keep_selection", false);
        // Colours are ARGB ints, used as stored by the widget drawing methods.
        bgColor = prefs.getInt("color_bg", 0xFF37474F);
        textColor = prefs.getInt("color_txt", 0xFFFFFFFF);
        // The settings screen writes every stream option once it has been shown.
        setupDone = prefs.contains("with_ring");
    }

    /**
     * Returns the value loadSettings last computed, without reading the preferences again.
     */
    public static boolean isSetupDone() {
        return setupDone;
    }

    /**
     * Reads the profiles and the plans stored as JSON; empty lists when nothing is stored.
     */
    public static void loadProfiles(Context context, SharedPreferences prefs) {
        initGson();
        prefs = getPrefs(context, prefs);
        // Gson returns null for a null string, so a missing "profiles" key gives null, which the
        // check below turns into an empty list; a stored JSON null ends the same way.
        profiles = gson.fromJson(prefs.getString("profiles", null), new TypeToken<List<Profile>>() {}.getType());
        if (profiles == null) {
            profiles = new ArrayList<>();
        }
        // Runs before the map is built, because the map is keyed by getI().
        Profile.setAllIds(profiles);
        profileMap = new HashMap<>();
        for (Profile p : profiles) {
            if (p != null) {
                profileMap.put(p.getI(), p);
            }
        }
        // Reuses the resolved prefs, so one call refreshes both profiles and plans.
        loadPlans(context, prefs);
    }

    public static void loadPlans(Context context, SharedPreferences prefs) {
        initGson();
        prefs = getPrefs(context, prefs);
        plans = gson.fromJson(prefs.getString("plans", null), new TypeToken<List<Plan>>() {}.getType());
        if (plans == null) {
            plans = new ArrayList<>();
        }
        Plan.setAllIds(plans);
        planMap = new HashMap<>();
        for (Plan p : plans) {
            if (p != null) {
                planMap.put(p.getI(), p);
            }
        }
    }

    public static void savePlans(Context context, SharedPreferences prefs) {
        initGson();
        // Writes only the plans list. apply() updates the in-memory preferences at once and writes
        // to disk in the background.
        getPrefs(context, prefs).edit().putString("plans", gson.toJson(plans)).apply();
    }

    public static void rescheduleAlarms(Context context, SharedPreferences prefs) {
        // The alarm work is done by PlanAdapter.refreshAlarms; this method only builds an adapter
        // for the given context.
        new PlanAdapter(context).refreshAlarms(true, false, 0);
    }

    /**
     * The current levels of the streams the app manages; with newId the profile gets a new
     * unique id, as a new list entry needs.
     */
    public static Profile createProfile(AudioManager am, boolean newId) {
        return managedLevels(am, newId, false);
    }

    /**
     * Each managed stream at its lowest level.
     */
    public static Profile silentProfile(AudioManager am, boolean newId) {
        return managedLevels(am, newId, true);
    }

    /**
     * Streams whose option is off, and notification when ignoreNotification is set, never have
     * their setter called. levelsMatch and applyProfile skip any stream whose value is null.
     */
    public static Profile managedLevels(AudioManager am, boolean newId, boolean lowest) {
        Profile p = newId ? new Profile(0) : new Profile();
        if (withMedia) p.setM(level(am, AudioManager.STREAM_MUSIC, lowest));
        if (withRing) p.setR(level(am, AudioManager.STREAM_RING, lowest));
        if (withAlarm) p.setA(level(am, AudioManager.STREAM_ALARM, lowest));
        if (withNotification && !ignoreNotification) p.setN(level(am, AudioManager.STREAM_NOTIFICATION, lowest));
        if (withCall) p.setL(level(am, AudioManager.STREAM_VOICE_CALL, lowest));
        // STREAM_ACCESSIBILITY exists only from API 26, so older devices leave it unset.
        if (withAccessibility && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            p.setE(level(am, AudioManager.STREAM_ACCESSIBILITY, lowest));
        }
        return p;
    }

    public static int level(AudioManager am, int stream, boolean lowest) {
        return lowest ? minVolume(am, stream) : am.getStreamVolume(stream);
    }

    public static int minVolume(AudioManager am, int stream) {
        // getStreamMinVolume exists only from API 28; before that every stream is taken to start
        // at 0.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? am.getStreamMinVolume(stream) : 0;
    }

    /**
     * True when b has a's level on every stream that a sets.
     */
    public static boolean levelsMatch(Profile a, Profile b) {
        if (a == null || b == null) {
            return false;
        }
        // Both arrays use the same stream order: M, R, A, N, L, E. Only a's non-null values are
        // checked, so the test is one-sided: a = {M 5} and b = {M 5, R 3} match, but swapped they
        // do not, because R 3 is compared with null. equals is used because != would compare
        // Integer identities.
        Integer[] x = {a.getM(), a.getR(), a.getA(), a.getN(), a.getL(), a.getE()};
        Integer[] y = {b.getM(), b.getR(), b.getA(), b.getN(), b.getL(), b.getE()};
        for (int i = 0; i < x.length; i++) {
            if (x[i] != null && !x[i].equals(y[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Index of the profile whose levels the device has now, preferring the stored "curr"; -1 for
     * none.
     */
    public static int findCurrentProfileIndex(Context context) {
        if (profiles == null) {
            return -1;
        }
        // now is the first argument to levelsMatch, so only the streams the options manage are
        // compared; levels that a stored profile sets for other streams are ignored.
        Profile now = createProfile((AudioManager) context.getSystemService(Context.AUDIO_SERVICE), false);
        int curr = getPrefs(context, null).getInt("curr", -1);
        // Checking the stored index first reports the last chosen profile when several profiles
        // share the same levels. The bounds check covers an index left over from a longer list.
        if (curr > -1 && curr < profiles.size() && levelsMatch(now, profiles.get(curr))) {
            return curr;
        }
        // Otherwise the first match in list order wins.
        for (int i = 0; i < profiles.size(); i++) {
            if (levelsMatch(now, profiles.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets the managed streams to the profile's levels; a ring level at its minimum turns the
     * ringer to vibrate or silent. Returns false, after calling the callback, when the change
     * needs Do-Not-Disturb access that the app lacks.
     */
    public static boolean applyProfile(Context context, SharedPreferences prefs, Profile p, CompletionCallback callback) {
        if (p == null) {
            return false;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Example with a ring minimum of 0: ring level 0 gives vibrate when vibrateOnRingOff is
        // set and silent when it is not, while ring level 4 keeps normal. Without a managed ring
        // level the mode is never applied.
        int mode = AudioManager.RINGER_MODE_NORMAL;
        boolean ring = withRing && p.getR() != null;
        if (ring && p.getR() <= minVolume(am, AudioManager.STREAM_RING)) {
            mode = vibrateOnRingOff ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_SILENT;
        }
        try {
            // Entering or leaving silent mode changes Do-Not-Disturb.
            if (ring && mode != am.getRingerMode()
                    && (mode == AudioManager.RINGER_MODE_SILENT || am.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !nm.isNotificationPolicyAccessGranted()) {
                // Thrown before any stream is written, so a refused change leaves every level as
                // it was. The same catch also takes a SecurityException from the AudioManager
                // calls below. The check applies only from API 23, and only when silent mode is
                // entered or left.
                throw new SecurityException("No notification policy access");
            }
            // Media, alarm, call and accessibility are written first, then the ringer mode and
            // ring level, then notification.
            if (withMedia && p.getM() != null) am.setStreamVolume(AudioManager.STREAM_MUSIC, p.getM(), 0);
            if (withAlarm && p.getA() != null) am.setStreamVolume(AudioManager.STREAM_ALARM, p.getA(), 0);
            if (withCall && p.getL() != null) am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, p.getL(), 0);
            if (withAccessibility && p.getE() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                am.setStreamVolume(AudioManager.STREAM_ACCESSIBILITY, p.getE(), 0);
            }
            if (ring) {
                // The ringer mode is set only when it differs from the current one.
                if (mode != am.getRingerMode()) am.setRingerMode(mode);
                // The ring level is written only in normal mode. The other modes are chosen only
                // when the profile's level is at or below the minimum, so there is no level to
                // keep.
                if (mode == AudioManager.RINGER_MODE_NORMAL) am.setStreamVolume(AudioManager.STREAM_RING, p.getR(), 0);
            }
            if (withNotification && !ignoreNotification && p.getN() != null) {
                am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, p.getN(), 0);
            }
        } catch (SecurityException e) {
            // callback may be null; false is returned either way.
            if (callback != null) {
                callback.onComplete();
            }
            return false;
        }
        // Also true when nothing was written, for example when every option is off or the profile
        // sets no managed stream.
        return true;
    }

    public static void loadDayNames() {
        // DateFormatSymbols numbers the days from Sunday; the app starts with Monday.
        String[] w = DateFormatSymbols.getInstance().getWeekdays();
        // getWeekdays is indexed by the Calendar day constants, so each name is read through its
        // constant rather than by position.
        dayNames = new String[]{w[Calendar.MONDAY], w[Calendar.TUESDAY], w[Calendar.WEDNESDAY],
                w[Calendar.THURSDAY], w[Calendar.FRIDAY], w[Calendar.SATURDAY], w[Calendar.SUNDAY]};
    }

    /**
     * Returns the current time in the default time zone and locale; scheduleAlarm takes both of
     * its calendars from here.
     */
    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }

    /**
     * "2 d 3 h 5 min" from now until at; empty when at is not ahead.
     */
    public static String formatTimeLeft(Resources res, long now, long at) {
        if (at <= now) {
            return "";
        }
        // Rounds up to whole minutes: 1 ms left gives 1, and 61 s gives (61000 + 59999) / 60000 =
        // 2.
        long minutes = (at - now + 59999) / 60000;
        StringBuilder sb = new StringBuilder();
        // Example: 1505 minutes is 1 day (1440) plus 65, so "1 d 1 h 5 min". Exactly 1440 gives
        // only the day part, and trim drops its trailing space.
        if (minutes >= 1440) sb.append(res.getString(R.string.time_left_days, minutes / 1440)).append(' ');
        if (minutes % 1440 >= 60) sb.append(res.getString(R.string.time_left_hours, minutes % 1440 / 60)).append(' ');
        if (minutes % 60 > 0) sb.append(res.getString(R.string.time_left_minutes, minutes % 60));
        return sb.toString().trim();
    }

    /**
     * Schedules the plan's next run on alarm.day at alarm.time and stores that time in alarm.at:
     * an exact alarm that starts AlarmService, or a job for MyJobService where exact alarms are not
     * allowed. Both carry the alarm as JSON and use alarm.getId().
     */
    public static void scheduleAlarm(Context context, AlarmData alarm) {
        Calendar now = getCalendar();
        Calendar at = getCalendar();
        // alarm.time counts minutes from midnight, so 450 gives hour 7 and minute 30.
        at.set(Calendar.HOUR_OF_DAY, alarm.time / 60);
        at.set(Calendar.MINUTE, alarm.time % 60);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // Day 0 is Monday (Calendar.MONDAY = 2) and day 6 Sunday (Calendar.SUNDAY = 1).
        at.add(Calendar.DAY_OF_MONTH, ((alarm.day + 1) % 7 + 1 - now.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        // On the target day with the time already reached, after is false and the alarm moves a
        // week on, so at always ends strictly in the future.
        if (!at.after(now)) {
            at.add(Calendar.DAY_OF_MONTH, 7);
        }
        // Set before either branch; the job delay below is derived from it.
        alarm.at = at.getTimeInMillis();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Exact alarms need permission from API 31. canScheduleExactAlarms exists only from that
        // level, and the version check short-circuits before it is called on older devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            Intent intent = new Intent(context, AlarmService.class).putExtra("AlarmData", alarm.toString());
            // RTC_WAKEUP counts wall-clock time and wakes the device; setExactAndAllowWhileIdle
            // also fires while the device is idle.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarm.at, alarmIntent(context, alarm.getId(), intent));
        } else {
            PersistableBundle extras = new PersistableBundle();
            extras.putString("AlarmData", alarm.toString());
            // Minimum latency and deadline are the same delay, measured from the now read at the
            // start, so the scheduler is asked to run the job at about the alarm time.
            long delay = alarm.at - now.getTimeInMillis();
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Scheduling with an id that already has a job replaces that job, and cancelAlarm
            // cancels by the same id.
            scheduler.schedule(new JobInfo.Builder(alarm.getId(), new ComponentName(context, MyJobService.class))
                    .setExtras(extras).setMinimumLatency(delay).setOverrideDeadline(delay).build());
        }
    }

    public static void cancelAlarm(Context context, int alarmId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A PendingIntent matches by request code and intent identity, and extras are not part of
        // that identity. A bare AlarmService intent therefore finds the one scheduleAlarm made,
        // and alarmIntent keeps the service kind and the flags equal in both.
        alarmManager.cancel(alarmIntent(context, alarmId, new Intent(context, AlarmService.class)));
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(alarmId);
    }

    public static PendingIntent alarmIntent(Context context, int alarmId, Intent intent) {
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code; FLAG_IMMUTABLE stops the intent from being filled in by whoever sends it.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // From API 26 the alarm starts AlarmService as a foreground service; older devices start
        // it as a plain service.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? PendingIntent.getForegroundService(context, alarmId, intent, flags)
                : PendingIntent.getService(context, alarmId, intent, flags);
    }

    /**
     * Joins with '|', as the readers split it again.
     */
    public static String joinList(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            // ["a", "b", "c"] gives "a|b|c", and an empty list gives an empty string.
            sb.append(i > 0 ? "|" : "").append(list.get(i));
        }
        return sb.toString();
    }

    /**
     * Redraws every placed widget of the three kinds directly through their providers' update,
     * with no broadcast: WidgetProvider4 calls this on every broadcast it gets.
     */
    public static void updateWidgets(Context context, SharedPreferences prefs) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Fresh provider instances are used only for their onUpdate; a kind with no placed widgets
        // gets an empty id array.
        for (AppWidgetProvider provider : new AppWidgetProvider[]{new WidgetProvider(), new WidgetProvider2(), new WidgetProvider4()}) {
            provider.onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, provider.getClass())));
        }
    }

    /**
     * Asks the quick-settings tile to listen, so it shows the current state.
     */
    public static void updateTiles(Context context, SharedPreferences prefs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // TileService.requestListeningState exists from API 24; earlier devices skip the call.
            TileService.requestListeningState(context, new ComponentName(context, MuteTileService.class));
        }
    }

    /**
     * Creates, or renames, the channel of the scheduled-change notification.
     */
    public static void updateNotification(Context context, SharedPreferences prefs) {
        // Creating a channel with an existing id updates its name, but the importance given here
        // takes effect only when the channel is first created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("ScheduledSoundProfileChange",
                            context.getString(R.string.name_service_channel_alarm), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static int iconOf(Profile p) {
        // A null profile or an out-of-range index falls back to the first icon: with 12 icons, c =
        // 12 or c = -1 both give profileIcons[0].
        return p != null && p.getC() > -1 && p.getC() < profileIcons.length ? profileIcons[p.getC()] : profileIcons[0];
    }

    /**
     * Draws widget 1 with the profile's icon and name in the widget colours; a tap sends click
     * with this widget's id.
     */
    public static void updateWidget(Context context, AppWidgetManager manager, int widgetId, RemoteViews views, Intent click, Profile p) {
        // The icon gets the text colour as a filter, so the icon and the name share one colour.
        views.setInt(R.id.iconBg, "setBackgroundColor", bgColor);
        views.setImageViewResource(R.id.imgIcon, iconOf(p));
        views.setInt(R.id.imgIcon, "setColorFilter", textColor);
        // A null profile shows an empty name.
        views.setTextViewText(R.id.tvIcon, p != null ? p.getT() : "");
        views.setTextColor(R.id.tvIcon, textColor);
        // setClick also pushes the views with updateAppWidget, so every change to views must come
        // before it.
        setClick(context, manager, widgetId, views, click, R.id.iconBg);
    }

    /**
     * Draws widget 2 with the profile at index of count profiles (none: index -1).
     */
    public static void updateProfileWidget(Context context, AppWidgetManager manager, int widgetId, RemoteViews views, Intent click,
                                           Profile p, int count, int index) {
        // Index 0 of 3 shows "1/3"; index -1 clears the count.
        views.setTextViewText(R.id.tvCount, index > -1 ? (index + 1) + "/" + count : "");
        views.setTextColor(R.id.tvCount, textColor);
        // Called last because updateWidget ends by pushing the views to the widget.
        updateWidget(context, manager, widgetId, views, click, p);
    }

    /**
     * State of widget 4: per stream (media, alarm, notification, ring, call, accessibility) the
     * level index of getVolumeLevel, or -1 when the widget does not show it.
     */
    public static int[] getAudioState(int widgetId, AudioManager am, SharedPreferences prefs) {
        // Keys are suffixed with the widget id, as in "w4m" + 17. The order of keys and streams
        // must match the row arrays in updateAudioWidget, where index i drives the same stream.
        String[] keys = {"w4m", "w4a", "w4n", "w4r", "w4l", "w4e"};
        int[] streams = {AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM, AudioManager.STREAM_NOTIFICATION,
                AudioManager.STREAM_RING, AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_ACCESSIBILITY};
        int[] state = new int[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // A shown stream with an empty range gets -1 from getVolumeLevel, which then hides its
            // row like a stream that is not shown.
            state[i] = prefs.getBoolean(keys[i] + widgetId, false) ? getVolumeLevel(am, streams[i]) : -1;
        }
        return state;
    }

    public static void updateAudioWidget(Context context, AppWidgetManager manager, int widgetId, RemoteViews views, Intent click, int[] state) {
        int[] rows = {R.id.wMedia, R.id.wAlarm, R.id.wNotif, R.id.wRing, R.id.wCall, R.id.wAcc};
        int[] icons = {R.id.ivMedia, R.id.ivAlarm, R.id.ivNotif, R.id.ivRing, R.id.ivCall, R.id.ivAcc};
        int[] bases = {R.id.ivMediaB, R.id.ivAlarmB, R.id.ivNotifB, R.id.ivRingB, R.id.ivCallB, R.id.ivAccB};
        int[] levels = {R.id.ivMediaV, R.id.ivAlarmV, R.id.ivNotifV, R.id.ivRingV, R.id.ivCallV, R.id.ivAccV};
        views.setInt(R.id.wrap, "setBackgroundColor", bgColor);
        for (int i = 0; i < rows.length; i++) {
            // A negative state hides the row.
            views.setViewVisibility(rows[i], state[i] < 0 ? View.GONE : View.VISIBLE);
            views.setInt(icons[i], "setColorFilter", textColor);
            // Above zero the base shows on and the level bars are drawn; at zero, the stream
            // minimum, only the off base shows.
            views.setImageViewResource(bases[i], state[i] > 0 ? R.drawable.ic_on_base : R.drawable.ic_off_base);
            views.setInt(bases[i], "setColorFilter", 0x80808080);
            views.setViewVisibility(levels[i], state[i] > 0 ? View.VISIBLE : View.GONE);
            // Math.max maps -1 to index 0, so a hidden row still gets a valid resource.
            views.setImageViewResource(levels[i], levelIcons[Math.max(state[i], 0)]);
            views.setInt(levels[i], "setColorFilter", textColor);
        }
        setClick(context, manager, widgetId, views, click, R.id.wrap);
    }

    public static void setClick(Context context, AppWidgetManager manager, int widgetId, RemoteViews views, Intent click, int viewId) {
        // The extra tells the receiver which widget was tapped.
        click.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The widget id is the request code, so each widget keeps its own PendingIntent. With one
        // shared code, FLAG_UPDATE_CURRENT would overwrite the id extra, because extras do not
        // tell PendingIntents apart.
        views.setOnClickPendingIntent(viewId, PendingIntent.getBroadcast(context, widgetId, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.updateAppWidget(widgetId, views);
    }

    /**
     * Index into levelIcons for the stream's volume: 0 at its minimum, up to the last icon at its
     * maximum; -1 when the stream has no range.
     */
    public static int getVolumeLevel(AudioManager am, int stream) {
        int min = minVolume(am, stream);
        int max = am.getStreamMaxVolume(stream);
        int volume = am.getStreamVolume(stream);
        // Checked before dividing by max - min, so the division never sees zero or a negative
        // range.
        if (max <= min) {
            return -1;
        }
        // Example with min 0, max 15 and four bar icons: volume 0 gives 0, 1 gives 1, 8 gives 1 +
        // 28 / 15 = 2, and 15 gives 1 + 56 / 15 = 4. While volume is at most max, volume - min - 1
        // stays below max - min, so the result never passes 4.
        return volume <= min ? 0 : 1 + (volume - min - 1) * (levelIcons.length - 1) / (max - min);
    }
}
