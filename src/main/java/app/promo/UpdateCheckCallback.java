/*
 * Handles the update-check response. It records a changed version, rebuilds the activity's
 * mainPairs and extraPairs from the global lists and from the entry matching this app's package,
 * starts the needed downloads through queueDownloads, and saves both lists to preferences as "ma"
 * and "el". For the matching entry, it also shows the update banner when the listed version code
 * is higher than the installed one, and sets askForRate. Unsuccessful responses, empty bodies and
 * failures change nothing.
 */
package app.promo;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.blogspot.fentaro.soundprofilestoggle.model.PerApp;
import com.blogspot.fentaro.soundprofilestoggle.model.Result;

import app.util.AppSettings;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateCheckCallback implements Callback<Result>{
	
	public final UpdateActivity activity;
	public final WeakReference packageManagerWR;
	
	public UpdateCheckCallback(UpdateActivity activity, WeakReference packageManagerWR) {
		this.activity = activity;
		this.packageManagerWR = packageManagerWR;
	}

	@Override
	public void onResponse(Call<Result> call, Response<Result> response) {
		Result returnedData;

		if (response == null)
			return;

		if (response.isSuccessful()) {
			returnedData = response.body();
		} else {
			return;
		}
		
		if (returnedData == null)
			return;
		
		// A missing stored version defaults to 1. Any different server version, higher or lower,
		// sets enabled, which makes queueDownloads fetch every file again.
		long last_version = activity.prefs.getLong("versionId", 1);
		
		boolean enabled = returnedData.getV() != null && (returnedData.getV().longValue() != last_version);

		// Remember the new version.
		if (enabled) {
			long newVersion = returnedData.getV();
			activity.prefs.edit().putLong("versionId", newVersion).apply();
		}

		String imageBase = returnedData.getBi();
		String linkBase = returnedData.getBu();
		
		// Fresh lists are built on every response, so earlier pairs are dropped. The per-app pairs
		// are appended after the global ones.
		activity.mainPairs = new ArrayList<String>();
		activity.extraPairs = new ArrayList<String>();
		
		UpdateActivity.queueDownloads(activity, returnedData.getMa(), enabled, imageBase, linkBase, packageManagerWR, activity.mainPairs);
		UpdateActivity.addExtraPairs(activity, returnedData.getEl());	

		// Lookup the entry for the local app.
		String app_package = activity.getPackageName();
		
		if (app_package != null && app_package.length() > 0)
		{
			PerApp[] games = returnedData.getPa();
			
			if (games != null)
			{
				for (int i = 0; i < games.length; i++) {
					
					PerApp game = games[i];
					if (game == null)
						continue;

					// Package names are compared ignoring case, and only the first matching entry
					// is used.
					if (app_package.equalsIgnoreCase(game.getN())) {
						
						PackageManager pm = (PackageManager) this.packageManagerWR.get();
						if (!activity.isFinishing()) {
						
							try {
								PackageInfo pInfo = pm.getPackageInfo(app_package, 0);
								// Compares as BigInteger; for example, a listed 12 against an
								// installed 11 gives a positive result and shows the banner. A
								// lookup that throws, such as for a missing package, skips the
								// banner.
								if (pInfo != null && game.getC() != null && game.getC().compareTo(BigInteger.valueOf(pInfo.versionCode)) > 0) {
									
									activity.showUpdateBanner();
								}
							} catch (Exception e) {										

							}
							
							activity.askForRate = (game.getR() != null && game.getR().intValue() == 1);
						}
						
						UpdateActivity.queueDownloads(activity, game.getMa(), enabled, imageBase, linkBase, packageManagerWR, activity.mainPairs);
						UpdateActivity.addExtraPairs(activity, game.getEl());
	
						break;
					}
				}
			}
		}

		// Both lists are saved whether or not a matching per-app entry was found.
		activity.prefs.edit().putString("ma", AppSettings.joinList(activity.mainPairs)).putString("el", AppSettings.joinList(activity.extraPairs)).apply();
	}

	@Override
	public void onFailure(Call<Result> call, Throwable t) {
		return;
	}
}
