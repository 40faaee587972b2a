/*
 * Converts between dp, sp and pixels and reads the screen size and navigation bar height. Screen
 * width and height come from getScreenMetrics, which reads the default display's real metrics,
 * system bars included. scaleBitmapSize uses that width to size a bitmap to a fraction of the
 * screen while keeping its aspect ratio.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.WindowManager;

public final class ScreenUtils {
    /**
     * Scales by densityDpi/160, the ratio to the baseline density. Example: at 480 dpi, 10 dp
     * gives 30 px. The cast truncates.
     */
    public static int dpToPx(Context sContext, int dp) {
        return (int) (dp * ((float) sContext.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Divides by the same ratio. Example: at 480 dpi, 44 px gives 14.67, which truncates to 14 dp.
     */
    public static int pxToDp(Context sContext, int px) {
        return (int) (px / ((float) sContext.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static int spToPx(Context sContext, float sp) {
        // scaledDensity includes the user's font scale, and the result is rounded rather than
        // truncated.
        return Math.round(sp * sContext.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * percent is a fraction of the screen width, so 0.5 means half. Example: a 1080 px screen at
     * 0.5 gives width 540, and an 800x600 bitmap then gets height 540*600/800 = 405.
     */
    public static Point scaleBitmapSize(Context sContext, Bitmap bitmap, float percent) {
        float bitmapWidth  =(float)bitmap.getWidth();
        float bitmapHeight=(float)bitmap.getHeight();
        int width = (int)(getScreenWidth(sContext)*percent);
        int height = (int)(width * bitmapHeight / bitmapWidth);
        return new Point(width, height);
    }

    /**
     * Returns the system "navigation_bar_height" dimension only when hasNavigationBar is true. It
     * gives 0 otherwise or when the resource is missing.
     */
    public static int getNavigationBarHeight(Context sContext) {
        int result = 0;
        if (hasNavigationBar()) {
            Resources resources = sContext.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId != 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    public static ScreenSize getScreenMetrics(Context sContext) {
        WindowManager windowManager = (WindowManager) sContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager != null ? windowManager.getDefaultDisplay() : null;
        // With no display, the metrics stay at zero and the result is (0, 0).
        DisplayMetrics realMetrics = new DisplayMetrics();
        if(display!=null) {
            display.getRealMetrics(realMetrics);
        }
        return new ScreenSize(realMetrics.widthPixels, realMetrics.heightPixels);
    }

    /**
     * Infers a software navigation bar when the device lacks a hardware back key or a hardware
     * home key.
     */
    public static boolean hasNavigationBar() {
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        return !hasBackKey || !hasHomeKey;
    }

    public static int getScreenHeight(final Context sContext) {
        return getScreenMetrics(sContext).getHeight();
    }

    public static int getScreenWidth(final Context context) {
        return getScreenMetrics(context).getWidth();
    }

    /**
     * A mutable width and height pair in pixels, as filled by getScreenMetrics.
     */
    public static class ScreenSize {
        public int width;
        public int height;

        public ScreenSize(int w, int h) {
            this.width = w;
            this.height = h;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }
}
