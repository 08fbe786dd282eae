/*
 * Drawable constant state that carries two configuration masks, copies both from an optional
 * source state, and builds every new drawable as a zai made from this state.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.internal.base.zai;

public final class ConfigConstantState extends Drawable.ConstantState {
	public int changingConfigurations;
	public int baseConfigurations;

	/**
	 * A null orig leaves both masks at their default of zero.
	 */
	public ConfigConstantState(@Nullable ConfigConstantState orig) {
		if (orig != null) {
			changingConfigurations = orig.changingConfigurations;
			baseConfigurations = orig.baseConfigurations;
		}
	}

	@NonNull
	@Override
	public Drawable newDrawable() {
		return new zai(this);
	}

	@Override
	public int getChangingConfigurations() {
		//noinspection WrongConstant
		return changingConfigurations;
	}

}
