/*
 * Reacts to a failed ad load by hiding the ad, image, GIF and overlay views of the activity it
 * holds. It then shows whichever cached media view matches the activity's mediaType, with the
 * overlay, and starts the periodic refresh, or shows the ad view again when no such media view
 * exists.
 */
package app.promo;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public class AdFailureListener extends AdListener {

	public final UpdateActivity activity;

	public AdFailureListener(UpdateActivity activity) {
		this.activity = activity;
    }

	@Override
    public void onAdFailedToLoad(LoadAdError adError) {
        super.onAdFailedToLoad(adError);
        
        // mediaType is read before any view changes; showCachedMedia sets it to 1 after showing an
        // image and to 2 after showing a GIF.
        int mediaType = this.activity.mediaType;
        if (!this.activity.isFinishing()) {
        	
	    if (!this.activity.isFinishing() ) {
			if (this.activity.adView != null)
				this.activity.adView.setVisibility(View.GONE);
			if (this.activity.imageView != null)
				this.activity.imageView.setVisibility(View.GONE);
			if (this.activity.gifView != null)
				this.activity.gifView.setVisibility(View.GONE);
			if (this.activity.overlayView != null)
				this.activity.overlayView.setVisibility(View.GONE);
		}
		
		// Show the cached media of the current type, falling back to the ad view
		switch(mediaType)
		{
		// The cases fall through when a view is null. For example, with mediaType 2 and no
		// gifView, the image view is tried next, and then the ad view.
		case 2:
			if (this.activity.gifView != null)
			{
		        // Visible.
				this.activity.gifView.setVisibility(View.VISIBLE);

				if (this.activity.overlayView != null)
					this.activity.overlayView.setVisibility(View.VISIBLE);
				
    			this.activity.scheduleRefresh();
    			break;
			}
		case 1:
			if (this.activity.imageView != null)
			{
		        // Visible.
				this.activity.imageView.setVisibility(View.VISIBLE);
			
				if (this.activity.overlayView != null)
					this.activity.overlayView.setVisibility(View.VISIBLE);
				
    			this.activity.scheduleRefresh();
    			break;
			}
		default:
			if (this.activity.adView != null)
				this.activity.adView.setVisibility(View.VISIBLE);			
		}
        	
      }
    }

}
