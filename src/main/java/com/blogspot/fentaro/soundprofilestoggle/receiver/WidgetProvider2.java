/*
 * Drives a home-screen widget that steps through the saved sound profiles, one step per tap.
 * onReceive reads the stored index, moves it forward with wrap-around, redraws every instance of
 * this widget, applies the chosen profile and saves the new index. onUpdate does not advance the
 * index: it shows the profile that matches the current device state, or the stored selection. The
 * profile list and keepSelection are statics in AppSettings, and the preferences must be loaded
 * before the profiles and settings are read.
 */
package com.blogspot.fentaro.soundprofilestoggle.receiver;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blogspot.fentaro.soundprofilestoggle.R;
import com.blogspot.fentaro.soundprofilestoggle.model.Profile;

import app.util.AppSettings;

import static app.util.AppSettings.keepSelection;
import static app.util.AppSettings.profiles;

public class WidgetProvider2 extends AppWidgetProvider {
  /**
   * Preferences key for the selected index; a receiver instance is not kept between broadcasts, so
   * currentIndex is reloaded from here each time.
   */
  private static final String CURRENT = "curr";

  public SharedPreferences prefs;

  /**
   * Index into profiles; onUpdate can store -1 when no profile matches and keepSelection is off.
   */
  public int currentIndex = 0;

  @Nullable
  public final Profile getCurrentProfile() {
    if (profiles == null || profiles.isEmpty()) return null;
    if (currentIndex >= profiles.size() || currentIndex < 0) {
      currentIndex = 0;
    }
    return profiles.get(currentIndex);
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * android.appwidget.AppWidgetProvider#onReceive(android.content.Context, android.content.Intent)
   */
  @Override public void onReceive(final Context context, final @NonNull Intent intent) {
    final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

    // The superclass routes standard widget broadcasts, such as an update that carries widget ids,
    // to onUpdate and the other callbacks before the tap handling below runs.
    super.onReceive(context, intent);
    if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equalsIgnoreCase(intent.getAction())) return;
    // Intents without a single widget id stop here, so only intents carrying an id cycle the
    // profile.
    if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return;
    AppSettings.initGson();
    prefs = AppSettings.getPrefs(context, prefs);
    // profiles is static, so it is loaded once per process and reused by later broadcasts.
    if (profiles == null) AppSettings.loadProfiles(context, prefs);
    if (profiles == null || profiles.isEmpty()) return;
    AppSettings.loadSettings(prefs);
    currentIndex = prefs.getInt(CURRENT, 0);
    // A stored index past the end, for example after profiles were removed, starts again at 0.
    if (currentIndex >= profiles.size()) currentIndex = 0;
    // Advance to the next profile on each tap
    Profile nextProfile;
    if (profiles == null) {
      nextProfile = null;
    } else {
      // Worked case: 3 profiles and stored index 2 give 3, which getCurrentProfile resets to 0, so
      // the first profile is chosen.
      currentIndex++;
      nextProfile = getCurrentProfile();
    }
    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget2);
    Intent i = new Intent(context, WidgetProvider2.class);
    i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    AppWidgetManager manager = AppWidgetManager.getInstance(context);
    // Every instance of this widget shows the new profile, not only the tapped one; only the
    // tapped id is drawn if the manager returns null.
    int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, WidgetProvider2.class));
    if (appWidgetIds == null) {
      AppSettings.updateProfileWidget(context, manager, appWidgetId, views, i, nextProfile, profiles.size(), currentIndex);
    } else {
      for (int widgetId : appWidgetIds) {
        AppSettings.updateProfileWidget(context, manager, widgetId, views, i, nextProfile, profiles.size(), currentIndex);
      }
    }
    AppSettings.applyProfile(context, prefs, nextProfile, null);
    // Saved after the profile is applied so the next tap continues from this index.
    prefs.edit().putInt(CURRENT, currentIndex).apply();
    AppSettings.updateWidgets(context, prefs);
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * android.appwidget.AppWidgetProvider#onUpdate(android.content.Context, android.appwidget.AppWidgetManager, int[])
   */
  @Override public final void onUpdate(final @NonNull Context context, @NonNull final AppWidgetManager manager, int[] appWidgetIds) {
    // Draws all current instances from the manager rather than only the ids passed in.
    int[] widgetIds = manager.getAppWidgetIds(new ComponentName(context, WidgetProvider2.class));
    if (widgetIds == null) return;
    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget2);
    Intent i = new Intent(context, WidgetProvider2.class);
    i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    AppSettings.initGson();
    prefs = AppSettings.getPrefs(context, prefs);
    if (profiles == null) AppSettings.loadProfiles(context, prefs);
    // Unlike onReceive, an empty list does not stop the redraw here.
    if (profiles == null) return;
    currentIndex = prefs.getInt(CURRENT, 0);
    AppSettings.loadSettings(prefs);
    // A profile that matches the current settings takes priority and becomes the saved selection.
    int matchIndex = AppSettings.findCurrentProfileIndex(context);
    Profile nextProfile = null;
    if (matchIndex > -1) {
      nextProfile = profiles.get(matchIndex);
      currentIndex = matchIndex;
      prefs.edit().putInt(CURRENT, currentIndex).apply();
    }
    // With no match, keepSelection shows the stored choice (wrapped by getCurrentProfile);
    // otherwise -1 is saved and each widget is drawn with no profile.
    if (nextProfile == null) {
      if (keepSelection) {
        nextProfile = getCurrentProfile();
      } else {
        currentIndex = -1;
        prefs.edit().putInt(CURRENT, currentIndex).apply();
      }
    }
    for (int widgetId : widgetIds) {
      AppSettings.updateProfileWidget(context, manager, widgetId, views, i, nextProfile, profiles.size(), currentIndex);
    }
  }
}
