package app.util;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Application constants.
 */
public class ErrorCodes {

	/**
	 * Set once in the static block below and always 0.
	 */
	public static final int DEFAULT_VALUE;

	/**
	 * The one shared drawable that SharedConstantState hands out: empty and transparent.
	 */
	public static final Drawable EMPTY_DRAWABLE = new ColorDrawable();

	static {
		DEFAULT_VALUE = 0;
		System.getProperty("line.separator");
	}
}
