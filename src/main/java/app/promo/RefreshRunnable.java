/*
 * Completion action for a finished download. It rotates the shown promo only when forceRefresh is
 * true, which queueDownloads sets for the last pair, and only if an image view exists.
 */
package app.promo;

public class RefreshRunnable implements Runnable{

	public final UpdateActivity activity;
	public final boolean forceRefresh;

	public RefreshRunnable(UpdateActivity activity, boolean forceRefresh) {
		this.activity = activity;
		this.forceRefresh = forceRefresh;
    }

	@Override
	public void run() {
		if (this.activity.imageView != null) {
			if (this.forceRefresh){
				this.activity.rotateAd();
			}
		}
	}
	
}
