/*
 * Runs a rotating promo area. Image and link pairs from the update check are downloaded into the
 * app's files directory, and one cached image or GIF is shown at a time, with its link stored as
 * the view's tag. rotateAd picks a random pair from mainPairs, and scheduleRefresh repeats that
 * every minute while a media view is visible; onPause stops the cycle and onResume restarts it.
 * The chosen pair is saved in preferences as "mau" and "mago" so it can be shown again when no
 * other pair displays. The activity also opens store pages and links and shows an update banner.
 */
package app.promo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.blogspot.fentaro.soundprofilestoggle.R;
import com.blogspot.fentaro.soundprofilestoggle.util.GifView;
import com.blogspot.fentaro.soundprofilestoggle.util.RestService;
import com.google.android.gms.ads.AdView;

import okhttp3.ResponseBody;

import app.util.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UpdateActivity extends BaseActivity {
	
	/**
	 * Created lazily by createService, which queueDownloads calls when this is still null.
	 */
	public RestService restService;
	
	/**
	 * Runs on the main thread through postDelayed. refreshScheduled must be cleared before
	 * scheduleRefresh is called, because scheduleRefresh returns early while the flag is set and
	 * the next minute's post would be lost.
	 */
	public final Runnable refreshTask = new Runnable() {

		@Override
        public void run() {
            if (!isFinishing() && !paused) {
                rotateAd();
                refreshScheduled = false;
                scheduleRefresh();
            }
        }
    };

	public View adContainer;

	/**
	 * Set from the matching per-app entry, and true only when its r value equals 1.
	 */
	public boolean askForRate;
	/**
	 * 1 when showCachedMedia last showed an image and 2 when it last showed a GIF;
	 * AdFailureListener uses this to choose which view to reveal.
	 */
	public int mediaType;
	/**
	 * Keeps only one refreshTask pending. refreshTask clears it before rescheduling, and onPause
	 * clears it.
	 */
	public boolean refreshScheduled;
	public boolean paused;

	public View menuButton;

	/**
	 * Flat lists of pairs. In mainPairs, even indexes hold image URLs and odd indexes hold links;
	 * UpdateCheckCallback replaces both lists on each successful check.
	 */
	public List<String> mainPairs;
	public List<String> extraPairs;

	@Override
	public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        initPreferences();
        
        DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// The screen density is stored in AppSettings.scaleFactor.
		AppSettings.scaleFactor = metrics.density;
		
		Resources r = getResources();
	    r.getDimensionPixelSize(R.dimen.ad_width);
	    r.getDimensionPixelSize(R.dimen.ad_height);
    }

	public void initPreferences() {

		// The early return creates prefs only once, so createService can call this whether or not
		// onCreate has already run.
		if (prefs != null) return;		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

	}

	public void createService() {
		// prefs must exist before the base URL is read from it. The main executor lets Retrofit
		// callbacks touch views and preferences directly.
		initPreferences();
		// The "update_host" setting points the update check at another server.
		Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(prefs.getString("update_host", "https://raw.githubusercontent.com"))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(ContextCompat.getMainExecutor(this))
                .build();


		this.restService = retrofit.create(RestService.class);
	}

	public boolean isHttpUrl(String url) {
		if (url.length() < 8)
			return false;
		url = url.toLowerCase();
		return url.startsWith("http");
	}


	/**
	 * Copies key and id pairs into extraPairs, skipping a pair with a null member and ignoring a
	 * trailing unpaired element. extraPairs must accept add, like the ArrayList that
	 * UpdateCheckCallback sets.
	 */
	public static void addExtraPairs(UpdateActivity activity, String[] split) {
		if (split != null) {
			for (int i = 0; i < split.length; i += 2) {
				if (i + 1 >= split.length)
					break;
				String key = split[i];
				String id = split[i + 1];
				if (key == null || id == null)
					continue;
				activity.extraPairs.add(key);
				activity.extraPairs.add(id);
			}
		}
	}


	/**
	 * Reads split as flat image/link pairs. Relative images resolve against imageBase and
	 * relative links against linkBase. When retvalPairs is null, a local list is used and the
	 * caller never sees the pairs.
	 */
	public static void queueDownloads(UpdateActivity activity, String[] split, boolean enabled, String imageBase, String linkBase, WeakReference packageManagerWR, List retvalPairs) {
		if (split != null) {
			if (retvalPairs == null)
				retvalPairs = new ArrayList<String>();
			for (int i = 0; i < split.length; i += 2) {
				// An odd final element has no partner and is ignored.
				if (i + 1 >= split.length)
					break;

				String image = split[i];
				String link = split[i + 1];
				if (image == null || link == null)
					continue;
				// Resolve the image Uri
				if (!activity.isHttpUrl(image) && imageBase != null)
				{
					image = imageBase + image;
				}

				// For a relative link, the link text is the id. For an absolute link, the id is
				// its "id" query parameter; for example, "...?id=a.b" gives "a.b", and a link with
				// no such parameter gives null.
				String id;
				// Resolve the link Uri
				if (!activity.isHttpUrl(link) && linkBase != null) {
					id = link;
					link = linkBase + id;
				} else {
					Uri uri = Uri.parse(link);
					id = uri.getQueryParameter("id");
				}
				
				// When no package manager is available, installed apps are not filtered. An entry
				// with a null or empty id counts as installed and is skipped as well.
				if (packageManagerWR != null && packageManagerWR.get() != null) {
					// Skip apps that are already installed on the device
					if (isApplicationInstalled(packageManagerWR, id))
						continue;
				}

				// Only the final pair of split gets a RefreshRunnable that rotates. If that pair
				// is skipped above, no completion triggers a rotation.
				boolean last = i+2 == split.length;
				
				// The cache name comes from the image URL alone, so showCachedMedia finds the same
				// file from the same URL.
				String fn = URLUtil.guessFileName(image, null, null);
				File file = new File(activity.getFilesDir(), fn);
				
				// A changed version (enabled) downloads every file again; otherwise only files not
				// yet cached are fetched.
				if (enabled || !file.exists()) {

					DownloadCallback downloadCallback = new DownloadCallback(activity, file, new RefreshRunnable(activity, last));
					Call<ResponseBody> call;
					if (image != null) {
						if (activity.restService == null)
							activity.createService();
						call = activity.restService.downloadFileWithDynamicUrlAsync(image);
						call.enqueue(downloadCallback);
					}
				}
				
				// Pairs are recorded whether or not a download started, since the file may already
				// be cached.
				retvalPairs.add(image);
				retvalPairs.add(link);	
			}
		}		
	}


	/**
	 * Callers check that the reference still holds a manager before calling this.
	 */
	private static boolean isApplicationInstalled(WeakReference<PackageManager> pmWR, String id) {
		PackageManager pm = pmWR.get();
		
		return isApplicationInstalled(pm, id);
	}

	/**
	 * Returns true for a null or empty id. Otherwise it returns true only when the package exists
	 * and is enabled; any lookup exception, such as an unknown package, gives false.
	 */
	private static boolean isApplicationInstalled(PackageManager pm, String id) {
		boolean exists = true;
		
		if (id != null && id.length() >= 1) {
			try {
				ApplicationInfo applicationInfo = pm.getApplicationInfo(id, 0);
			
				exists = applicationInfo.enabled;				
				
			} catch (Exception pme) {
				exists = false;
			}
		}

		return exists;
	}


	/**
	 * Copies a response body to a file off the UI thread, then runs onComplete on the UI thread.
	 */
	public static class FileDownloadTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * The weak references are read in doInBackground and onPostExecute, and held keeps their
		 * targets reachable for as long as the task exists.
		 */
		public final WeakReference<File> fileWR;
		public final WeakReference<ResponseBody> httpResponseBodyWR;
		public final WeakReference<Runnable> onCompleteWR;
		/** Nothing else holds the file, the body and onComplete while the task runs. */
		public final Object[] held;

		public FileDownloadTask(File file, ResponseBody httpResponseBody, Runnable onComplete) {
			this.fileWR = new WeakReference<File>(file);
			this.httpResponseBodyWR = new WeakReference<ResponseBody>(httpResponseBody);
			this.onCompleteWR = new WeakReference<Runnable>(onComplete);
			this.held = new Object[] {file, httpResponseBody, onComplete};
		}

		
	    @SuppressWarnings("resource")
		@Override
	    public Boolean doInBackground(Void... id) {
			File dest = this.fileWR.get();
			ResponseBody response = this.httpResponseBodyWR.get();
			boolean done = false;
	        if (dest != null && response != null) {
	        	
	        	InputStream is = null;
	            OutputStream os = null;
	    		
	            try {
		            try {
		                // Copies in chunks of 4096 bytes until read returns -1 at the end of the
		                // stream.
		                byte data[] = new byte[4096];
		                int count;

		                is = response.byteStream();
		                // Truncates any existing file. A copy that fails partway deletes it, so the
		                // next check downloads it again.
		                os = new FileOutputStream(dest);

		                while ((count = is.read(data)) != -1) {
		                    os.write(data, 0, count);
		                }
		                
		                os.flush();
		            } catch (Exception p) {
		            	// The return still runs the finally block first, so both streams are
		            	// closed.
		            	dest.delete();
		            	return false;
		            } finally {
	                    if (is != null)	                    	
	                        is.close();
	                   
	                    if (os != null)
	                        os.close();
		            }
		            // Reported as done once the copy is complete and the streams are closed
		            done = true;
	            } catch (Exception p) {

	            }
	            
	        }
			// An exception thrown while closing a stream reaches the outer catch and leaves done
			// false.
			return done;
	    }
	    
	    @Override
	    public void onPostExecute(Boolean success) {
	    	// onComplete runs on the main thread only after a successful copy; a null or false
	    	// result skips it.
	    	if (success != null && success) {
		    	if (this.onCompleteWR != null) {
		    		Runnable runnable = this.onCompleteWR.get();
		    		
		    		if (runnable != null)
		    			runnable.run();
		    	}
	    	}
        
	    }
	}
	
	/**
	 * Posts at most once (60 * 1000 = 60000 ms) and only while one of the media views is visible.
	 * The post goes through imageView, or through gifView when there is no imageView.
	 */
	public final void scheduleRefresh() {
		if (refreshScheduled)
			return;
		// When neither media view is visible, nothing is posted and refreshScheduled stays false,
		// so a later call tries again.
		if ((imageView != null && imageView.getVisibility() == View.VISIBLE)
				|| (gifView != null && gifView.getVisibility() == View.VISIBLE)) {
			(imageView != null ? imageView : gifView).postDelayed(refreshTask, 60 * 1000);
			refreshScheduled = true;
		}
	}
	

	public void showMenu() {}
	/**
	 * Reveals the update stub and wires its buttons: skip hides the skip button's parent, and
	 * update opens the store listing. Any exception, such as one caused by a missing skip button,
	 * is swallowed, and the remaining steps are skipped.
	 */
	public void showUpdateBanner() {
		try {
			View stubUpdate = findViewById(R.id.stub_update);
			
			if (stubUpdate != null)
				stubUpdate.setVisibility(View.VISIBLE);
			View skipButton = findViewById(R.id.skip);
			skipButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getParent() == null)
						return;
					View parent = (View) v.getParent();
					parent.setVisibility(View.GONE);
				}
			});
			View updateButton = findViewById(R.id.update);
			if (updateButton != null) {
				updateButton.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						openStore();						
					}

				});
				// Moves focus to the update button and hides the soft keyboard.
				updateButton.requestFocus();
				InputMethodManager imm = (InputMethodManager) updateButton.getContext().getSystemService(
			            Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(updateButton.getWindowToken(), 0);
			}
		} catch (Exception e) {
		}       
	}

	@Override
	public void onDestroy() {
		if (this.adView != null)
			this.adView.destroy();
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		
	        // The hardware menu key opens showMenu and is consumed; every other key goes to the
	        // base class.
	        case KeyEvent.KEYCODE_MENU:
	        {
	        	showMenu();
	        	
	        	return true;
	        }
	        default:
	            return super.onKeyDown(keyCode, event);
        }
	}

	@Override
	public void onPause() {
		// paused stops refreshTask from rotating or rescheduling. Callbacks are removed from both
		// views because scheduleRefresh may post through either one, and the flag is cleared so
		// onResume can post again.
		this.paused = true;
		if (this.adView != null)
			this.adView.pause();
		if (this.imageView != null)
			this.imageView.removeCallbacks(this.refreshTask);
		if (this.gifView != null)
			this.gifView.removeCallbacks(this.refreshTask);
		refreshScheduled = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.adView != null)
			this.adView.resume();		
		// scheduleRefresh does not check paused, so calling it before paused is cleared still
		// posts. By the time the task runs a minute later, paused is false.
		scheduleRefresh();
		this.paused = false;
	}
	
	/**
	 * menuButton must be set before this runs. The stored extra pairs are split on a literal "|"
	 * (the regex is escaped). Arrays.asList gives a fixed-size list, which UpdateCheckCallback
	 * replaces with a new ArrayList before adding to it.
	 */
	public void loadSettings() {

		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMenu();
			}
		});

		String el = prefs.getString("el", null);

		if (el == null)
		{
			extraPairs = new ArrayList<String>();
		}
		else
		{
			extraPairs = Arrays.asList(el.split("\\|"));
		}

	}

	public ImageView imageView;
	public GifView gifView;
	public View overlayView;
	public AdView adView;

	/**
	 * Opens the view's String tag as a URI in a new document task with no history. Non-String
	 * tags, tags shorter than 10 characters and a finishing activity do nothing, and any failure
	 * to start the activity is ignored.
	 */
	public static void openTagLink(UpdateActivity activity, View view) {
		if (activity.isFinishing()) return;
		if (view == null) return;

		Object tag = view.getTag();
		
		if (!(tag instanceof String))
			return;
		
		String id = (String) tag;
		
		if (id == null || id.length() < 10)
			return;
		
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(id));
			intent.addFlags(
	                Intent.FLAG_ACTIVITY_NO_HISTORY |
	                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
	                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);			
            activity.startActivity(intent);
		} catch (Throwable e) {
		}

	}

    /**
     * mainPairs must be set before this runs. The method makes up to 9 random attempts, and each
     * one scans forward pair by pair for an entry that showCachedMedia can display; the first
     * success is saved as "mau" and "mago".
     */
    public final void rotateAd()
    {
    	if (isFinishing()) return;
    	if (this.imageView == null && this.gifView == null)
    		return;
    	
    	if (getFilesDir() == null) return;
    	String lastMau = prefs.getString("mau", "");
    	
    	Random random = new Random();
    	
    	// Start indexes run from 0 to size/2 pairs. For example, with 6 entries pairsHalf is 4, so
    	// a draw of 3 gives i = 6, the scan ends at once, and that attempt finds nothing.
    	int pairsHalf = (this.mainPairs.size() / 2) + 1;
    	boolean done = false;
    	for (int n = 0; n < 9; n++) {
    		int i = random.nextInt(pairsHalf);
    		
    		for (i *= 2; i < this.mainPairs.size(); i+=2) {
	    		if (i+1 >= this.mainPairs.size())
	    			continue;
	    		
	    		String mau = this.mainPairs.get(i);

	    		// The last shown image is skipped only when there are more than 3 entries, so a
	    		// list holding a single pair can still show it.
	    		if (this.mainPairs.size() > 3 && mau != null && mau.equals(lastMau))
	    			continue;
	    		
	    		if (showCachedMedia(mau, this.mainPairs.get(i+1))) {
		    		prefs.edit().putString("mau", mau).putString("mago", this.mainPairs.get(i+1)).apply();
		    		done = true;
		    		break;
	    		}
    		}
    		if (done)
    			break;
    	}
    	
    	// When every attempt fails, the previously saved pair is shown again. showCachedMedia
    	// returns false at once if nothing was saved yet.
    	if (!done) {
    		String mau = lastMau;
    		String mago = prefs.getString("mago", "");
    		
    		showCachedMedia(mau, mago);
    	}   	
    	
    }

	/**
	 * Tries the market: URI first and falls back to the web listing when no app resolves it.
	 * Nothing happens when neither resolves or the package name is empty.
	 */
	public void openStore() {
		if (this.isFinishing()) return;
		
		String app_package = this.getPackageName();
		
		if (app_package != null && app_package.length() >= 1)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			
			Uri data = Uri.parse("market://details?id="+ app_package);
			intent.setData(data);
			// Launch the Google Play store directly to the application's listing
			intent.addFlags(
	                Intent.FLAG_ACTIVITY_NO_HISTORY |
	                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
	                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			
			if (intent.resolveActivity(getPackageManager()) != null) {				
	            startActivity(intent);
			} else {
				data = Uri.parse("https://play.google.com/store/apps/details?id="+ app_package);
				intent.setData(data);
	            if (intent.resolveActivity(getPackageManager()) != null) {
	            	startActivity(intent);
	            }
			}
		}
	}
    
    /**
     * Opens the URL when it is longer than 4 characters and some app resolves it. Otherwise, or
     * for null, fallbackAction runs if one is given.
     */
    public final void openUrlOrFallback(String url, Runnable fallbackAction)
    {
    	Uri data;
    	if (url != null && url.length() > 4)
    	{
			Intent intent = new Intent(Intent.ACTION_VIEW);
	
			data = Uri.parse(url);
			intent.setData(data);
			
			if (intent.resolveActivity(getPackageManager()) != null) {				
	            startActivity(intent);
	            return;
			}
			
    	}
    	
    	if (fallbackAction != null)
			fallbackAction.run();

    }

    /**
     * Shows the cached file for image URL mau and sets link mago as the view's tag for
     * openTagLink. The file is found by the same guessed name queueDownloads used and must be
     * non-empty. .png and .jpg files go to imageView and .gif files to gifView; any other
     * extension, or a missing view, returns false and leaves mediaType unchanged.
     */
    public final boolean showCachedMedia(String mau, String mago)
    {
    	boolean done = false;
    	if (mau == null || mau.length() < 1)
    		return false;
    	
    	if (mago == null || mago.length() < 1)
    		return false;
    	
		String fname = URLUtil.guessFileName(mau, null, null);
		if (fname.length() < 1) return false;
		File f = new File(getFilesDir(), fname);
		
		if (!(f.isFile() && f.exists() && f.length() >= 1 && f.getName() != null))
			return false;
		
		String ffname = f.getName().toLowerCase();
    	
    	if (imageView != null && (ffname.endsWith(".png") || ffname.endsWith(".jpg")))
    	{
	        imageView.setImageURI(Uri.fromFile(f));
	        imageView.setTag(mago);
	        
	        mediaType = 1;
	        done = true;					
    	} else
    	if (gifView != null && ffname.endsWith(".gif"))
    	{
	        gifView.setGifFile(f);
	        gifView.setTag(mago);
	        
	        mediaType = 2;
	        done = true;					
    	} 
    	return done;
    }

}
