// Stand-in for Play services' drawable built from a constant state (play-services-base, not used
// here: it holds other classes under the names of the app's own files). Draws nothing and hands
// back the state it was made from.
package com.google.android.gms.internal.base;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import app.drawable.ConfigConstantState;

public final class zai extends Drawable {
    private final ConfigConstantState state;

    public zai(ConfigConstantState state) {
        this.state = state;
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
