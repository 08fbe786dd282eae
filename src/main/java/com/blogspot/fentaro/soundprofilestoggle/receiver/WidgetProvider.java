/*
 * Widget provider that binds each widget to a profile through an ID stored in prefs under "w" plus
 * the widget ID. onUpdate redraws every widget of this provider with its bound profile, and skips
 * unbound ones. onReceive handles any broadcast that carries a valid widget ID and is not a
 * deletion. It redraws that widget and, when its profile is found, applies it, stores the
 * profile's list position under "curr", and updates the notification and tiles.
 */
package com.blogspot.fentaro.soundprofilestoggle.receiver;

import static app.util.AppSettings.*;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.blogspot.fentaro.soundprofilestoggle.R;
import com.blogspot.fentaro.soundprofilestoggle.model.Profile;

/**
 * Provider for widgets
 */
public class WidgetProvider extends AppWidgetProvider {

	public SharedPreferences prefs;

	@Override
	public void onReceive(final Context ctx, final Intent intent) {
		super.onReceive(ctx, intent);

		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equalsIgnoreCase(intent.getAction())) {
			return;
		}

		final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			return;
		}

		initGson();

		prefs = getPrefs(ctx, prefs);

		if (profiles == null) {
			loadProfiles(ctx, prefs);
		}

		if (profiles == null) {
			return;
		}

		loadSettings(prefs);

		Profile p = null;
		// The match's list position is passed through the profile's scratch field u. It is read
		// and cleared below, so no stale value stays on the shared profile.
		if (prefs != null && profiles != null) {
			int id = prefs.getInt("w" + appWidgetId, 0);
			for (int i = 0; i < profiles.size(); i++) {
				p = profiles.get(i);
				if (p != null && p.getI() == id) {
					p.u = i;
					break;
				}
				// p is reset after each miss so it ends null when no profile has the ID. An
				// unbound widget reads the default 0.
				p = null;
			}
		}

		int position = -1;
		if (p != null) {
			position = p.u.intValue();

			p.u = null;
		}

		/*
		 * Set widget state
		 */
		final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctx);
		final RemoteViews remoteViews = new RemoteViews(ctx.getPackageName(), R.layout.widget);

		final Intent clickIntent = new Intent(ctx, WidgetProvider.class);
		clickIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

		// The widget is redrawn even when no profile matched; it then gets a null profile and
		// nothing is applied.
		updateWidget(ctx, appWidgetManager, appWidgetId, remoteViews, clickIntent, p);

		if (p == null) {
			return;
		}

		applyProfile(ctx, prefs, p, null);

		super.onReceive(ctx, intent);

		// position is set here, because p is non-null and so was found at some index.
		prefs.edit().putInt("curr", position).apply();

		updateNotification(ctx, prefs);
		updateTiles(ctx, prefs);
	}

	@Override
	public final void onUpdate(final Context ctx, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		final int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(ctx, WidgetProvider.class));
		if (widgetIds == null) {
			return;
		}

		initGson();

		prefs = getPrefs(ctx, prefs);

		if (profiles == null) {
			loadProfiles(ctx, prefs);
		}

		if (profiles == null) {
			return;
		}

		loadSettings(prefs);

		final RemoteViews remoteViews = new RemoteViews(ctx.getPackageName(), R.layout.widget);

		// One RemoteViews and one click Intent are reused for every widget in the loop.
		final Intent clickIntent = new Intent(ctx, WidgetProvider.class);
		clickIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

		Profile p = null;
		int id;
		for (final int widgetId : widgetIds) {
			id = prefs.getInt("w" + widgetId, 0);
			// Unbound widgets are skipped and not redrawn, unlike in onReceive, which draws them
			// with a null profile.
			if (id == 0) {
				continue;
			}

			for (int i = 0; i < profiles.size(); i++) {
				p = profiles.get(i);
				if (p != null && p.getI() == id) {
					break;
				}

				p = null;
			}

			if (p == null || p.getI() != id) {
				p = null;
			}

			updateWidget(ctx, appWidgetManager, widgetId, remoteViews, clickIntent, p);
		}
	}
}
