/*
 * Runs an audio-state widget. Every broadcast, after the superclass has dispatched it, ends in
 * AppSettings.updateWidgets. onUpdate loads the settings and redraws each instance with the audio
 * state worked out for that widget id.
 */
package com.blogspot.fentaro.soundprofilestoggle.receiver;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import com.blogspot.fentaro.soundprofilestoggle.R;

import app.util.AppSettings;

public class WidgetProvider4 extends AppWidgetProvider {
  public SharedPreferences prefs;

  /*
  * (non-Javadoc)
  *
  * @see
  * android.appwidget.AppWidgetProvider#onReceive(android.content.Context, android.content.Intent)
  */
  @Override public void onReceive(Context context, final @NonNull Intent intent) {
    super.onReceive(context, intent);
    prefs = AppSettings.getPrefs(context, prefs);
    // Runs for every action that reaches this receiver, including deletions, after the superclass
    // dispatch.
    AppSettings.updateWidgets(context, prefs);
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * android.appwidget.AppWidgetProvider#onUpdate(android.content.Context, android.appwidget.AppWidgetManager, int[])
   */
  @Override public final void onUpdate(final @NonNull Context context, @NonNull AppWidgetManager manager, int[] appWidgetIds) {
    // Uses the ids the manager holds rather than the ids passed in.
    int[] widgetIds = manager.getAppWidgetIds(new ComponentName(context, WidgetProvider4.class));
    if (widgetIds == null) return;
    prefs = AppSettings.getPrefs(context, prefs);
    AppSettings.loadSettings(prefs);
    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget4);
    Intent i = new Intent(context, WidgetProvider4.class);
    i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    // One AudioManager serves every instance; the state is still computed separately for each
    // widget id.
    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    for (int widgetId : widgetIds) {
      AppSettings.updateAudioWidget(context, manager, widgetId, views, i, AppSettings.getAudioState(widgetId, audioManager, prefs));
    }
  }
}
