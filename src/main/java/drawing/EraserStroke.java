/*
 * Stroke brush that erases: the CLEAR transfer mode turns every pixel a stroke covers transparent.
 * Because of that, the color has no effect, and setColor only logs a warning.
 */
package drawing;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

public class EraserStroke extends StrokeBrush {
    public static final String TAG = "Eraser";

    public EraserStroke(int minSizePx, int maxSizePx) {
        super(minSizePx, maxSizePx);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Under CLEAR the paint color does not change the output.
        paint.setColor(Color.WHITE);
    }

    @Override
    public void setColor(int color) {
        Log.w(TAG,"Eraser does not has a color");
    }
    
}
