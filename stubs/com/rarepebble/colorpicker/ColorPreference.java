// Stand-in for the colour-picker library's ColorPreference (not served by any registry): a dialog
// preference that stores an int colour; dialogs.ColorPickerDialog edits it.
package com.rarepebble.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class ColorPreference extends DialogPreference {

    private int color;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        persistInt(color);
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return Color.parseColor(a.getString(index));
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        color = getPersistedInt(defaultValue instanceof Integer ? (Integer) defaultValue : 0);
    }
}
