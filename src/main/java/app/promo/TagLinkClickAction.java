package app.promo;

import android.view.View;

/**
 * Opens the link stored as the clicked view's tag.
 */
public class TagLinkClickAction implements View.OnClickListener {

	public final UpdateActivity activity;

	public TagLinkClickAction(UpdateActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		UpdateActivity.openTagLink(this.activity, view);
	}
	
}
