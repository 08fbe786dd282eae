/*
 * Runnable that opens the developer's store search page through the activity, with no fallback
 * action.
 */
package app.promo;

public class DeveloperPageOpener implements Runnable{

	public final UpdateActivity activity;

	public DeveloperPageOpener(UpdateActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		this.activity.openUrlOrFallback("https://play.google.com/store/search?q=pub:Example%20Developer", null);
	}
	
}
