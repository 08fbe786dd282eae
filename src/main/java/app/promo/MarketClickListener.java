/*
 * Dialog button listener that sends the user to this app's store listing through openStore,
 * whichever button was pressed.
 */
package app.promo;

import android.content.DialogInterface;

public class MarketClickListener implements DialogInterface.OnClickListener {

	public final UpdateActivity activity;

	public MarketClickListener(UpdateActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.openStore();
	}
	
}
