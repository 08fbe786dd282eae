/*
 * Handles taps on the profile dialog's icon images: one pass over the array records the tapped
 * index and leaves only that image highlighted.
 */
package dialogs;

import android.view.View;
import android.widget.ImageView;

import com.blogspot.fentaro.soundprofilestoggle.MainActivity;
import com.blogspot.fentaro.soundprofilestoggle.R;

/**
 * Selects the tapped icon of the profile dialog: its index goes to iconIndex[0] and the selected
 * background moves to it.
 */
public class IconPickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final ImageView[] imgs;
    /**
     * One-element holder: writing slot 0 lets any listener given this same array read the pick.
     */
    public final int[] iconIndex;

    public IconPickListener(MainActivity activity, ImageView[] imgs, int[] iconIndex) {
        this.activity = activity;
        this.imgs = imgs;
        this.iconIndex = iconIndex;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < imgs.length; i++) {
            if (imgs[i] == null) {
                continue;
            }
            // Views are matched by identity, so tapping imgs[2] sets iconIndex[0] to 2 and clears
            // the background of every other image.
            if (imgs[i] == v) {
                iconIndex[0] = i;
                imgs[i].setBackgroundResource(R.drawable.selected);
            } else {
                imgs[i].setBackground(null);
            }
        }
    }
}
