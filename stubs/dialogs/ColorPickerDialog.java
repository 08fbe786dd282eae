// Stand-in for the colour-picker library's preference dialog (not served by any registry): shows a
// ColorPickerView on the preference's colour and stores the choice on OK.
package dialogs;

import android.content.Context;
import android.view.View;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.rarepebble.colorpicker.ColorPreference;

import colorpicker.ColorPickerView;

public class ColorPickerDialog extends PreferenceDialogFragmentCompat {

    private ColorPickerView picker;

    @Override
    protected View onCreateDialogView(Context context) {
        picker = new ColorPickerView(context);
        picker.setColor(((ColorPreference) getPreference()).getColor());
        return picker;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        ColorPreference preference = (ColorPreference) getPreference();
        if (positiveResult && preference.callChangeListener(picker.getColor())) {
            preference.setColor(picker.getColor());
        }
    }
}
