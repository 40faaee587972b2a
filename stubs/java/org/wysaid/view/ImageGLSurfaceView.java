/* Plain stand-in for the native GL filter view (a renderer; its native code is not served by any
 * registry here): it keeps the picture it is given, applies no filter and hands back a copy of that
 * picture as the result. It draws nothing; the "surface" counts as created once it is attached. */
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

public class ImageGLSurfaceView extends View {

    public enum DisplayMode {
        DISPLAY_ASPECT_FIT
    }

    public interface QueryResultBitmapCallback {
        void get(Bitmap bmp);
    }

    public interface OnSurfaceCreatedCallback {
        void surfaceCreated();
    }

    private Bitmap image;
    private OnSurfaceCreatedCallback surfaceCreatedCallback;

    public ImageGLSurfaceView(Context context) {
        this(context, null);
    }

    public ImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilterWithConfig(String config) {
    }

    public void setFilterIntensity(float intensity) {
    }

    public void setDisplayMode(DisplayMode mode) {
    }

    public void setSurfaceCreatedCallback(OnSurfaceCreatedCallback callback) {
        surfaceCreatedCallback = callback;
        if (callback != null && isAttachedToWindow()) callback.surfaceCreated();
    }

    /** Calls back at once with a copy of the picture (null when there is none or it was recycled). */
    public void getResultBitmap(QueryResultBitmapCallback callback) {
        Bitmap src = image;
        callback.get(src == null || src.isRecycled() ? null : src.copy(Bitmap.Config.ARGB_8888, true));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (surfaceCreatedCallback != null) surfaceCreatedCallback.surfaceCreated();
    }
}
