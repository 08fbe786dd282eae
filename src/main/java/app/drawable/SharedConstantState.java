/*
 * Constant state whose newDrawable hands back the drawable held in ErrorCodes.EMPTY_DRAWABLE, and
 * which reports no changing configurations.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import app.util.ErrorCodes;

/**
 * Singleton pattern.
 */
public final class SharedConstantState extends Drawable.ConstantState {

	@NonNull
	@Override
	public Drawable newDrawable() {
		return ErrorCodes.EMPTY_DRAWABLE;
	}

	@Override
	public int getChangingConfigurations() {
		return 0;
	}

}
