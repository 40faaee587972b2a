/* Plain stand-in for the native GL filter library (a renderer; its native code is not served by any
 * registry here): it applies no filter and hands back a copy of the picture it gets. */
package org.wysaid.nativePort;

import android.graphics.Bitmap;

public class CGENativeLibrary {

    public interface LoadImageCallback {
        Bitmap loadImage(String name, Object arg);

        void loadImageOK(Bitmap bmp, Object arg);
    }

    /** Nothing is ever loaded through the callback, since no filter reads pictures here. */
    public static void setLoadImageCallback(LoadImageCallback callback, Object arg) {
    }

    /** Returns a copy of bitmap (null for null); config and intensity are not applied. */
    public static Bitmap filterImage_MultipleEffects(Bitmap bitmap, String config, float intensity) {
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
