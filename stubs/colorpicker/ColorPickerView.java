// Stand-in for the colour-picker library's ColorPickerView (not served by any registry): a hue
// strip over a brightness strip and a swatch of the chosen colour; touching a strip picks.
package colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps the colour as HSV and draws three equal bands; a touch's x on the hue band sets hue
 * (saturation 1, brightness at least 0.5), on the second band sets brightness, and the third shows
 * the colour.
 */
public class ColorPickerView extends View {

    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    private final float[] hsv = new float[3];
    private final Paint paint = new Paint();

    public ColorPickerView(Context context) {
        super(context);
        setMinimumHeight((int) (180 * getResources().getDisplayMetrics().density));
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), band = getHeight() / 3f;
        paint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, band, paint);
        paint.setShader(new LinearGradient(0, 0, w, 0, Color.BLACK, Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f}), Shader.TileMode.CLAMP));
        canvas.drawRect(0, band, w, 2 * band, paint);
        paint.setShader(null);
        paint.setColor(getColor());
        canvas.drawRect(0, 2 * band, w, 3 * band, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = Math.max(0f, Math.min(1f, event.getX() / Math.max(1, getWidth())));
        if (event.getY() < getHeight() / 3f) {
            // A hue is shown at full saturation.
            hsv[0] = x * 360f;
            hsv[1] = 1f;
            hsv[2] = Math.max(hsv[2], 0.5f);
        } else if (event.getY() < 2 * getHeight() / 3f) {
            hsv[2] = x;
        }
        invalidate();
        return true;
    }
}
