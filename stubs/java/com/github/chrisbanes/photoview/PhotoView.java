/* Replacement for the zoomable image view, in the modified form the app uses (not served by any
 * registry here): an ImageView that shows its picture fitted and centred, zooms it with two fingers
 * between the minimum and maximum scale and pans it with one. setDispatch(false) leaves touches to
 * the views below. The scale listener gets the view's scale after each step. */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public interface OnScaleChangedListener {
        void onScaleChange(float scaleFactor, float focusX, float focusY);
    }

    private final Matrix userMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private OnScaleChangedListener onScaleChangeListener;
    private float minimumScale = 1f;
    private float maximumScale = 3f;
    private float scale = 1f;
    private boolean dispatch = true;
    private float lastX, lastY;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setOnScaleChangeListener(OnScaleChangedListener listener) {
        this.onScaleChangeListener = listener;
    }

    public void setMinimumScale(float minimumScale) {
        this.minimumScale = minimumScale;
    }

    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }

    /** Zooms about the view's centre, dropping any pan. */
    public void setScale(float scale) {
        userMatrix.reset();
        this.scale = 1f;
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
    }

    public void setDispatch(boolean dispatch) {
        this.dispatch = dispatch;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    private void zoomTo(float newScale, float focusX, float focusY) {
        newScale = Math.max(minimumScale, Math.min(maximumScale, newScale));
        userMatrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
        scale = newScale;
        applyMatrix();
        if (onScaleChangeListener != null) onScaleChangeListener.onScaleChange(scale, focusX, focusY);
    }

    /** Fits the picture into the view (centred), then applies the user's zoom and pan. */
    private void applyMatrix() {
        if (userMatrix == null) return; // called by the ImageView constructor
        Drawable drawable = getDrawable();
        drawMatrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            drawMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        drawMatrix.postConcat(userMatrix);
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dispatch) return false;
        scaleDetector.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress() && !Float.isNaN(lastX)) {
                    userMatrix.postTranslate(x - lastX, y - lastY);
                    applyMatrix();
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastX = Float.NaN; // the finger left may be the one followed: take up the next move afresh
                break;
        }
        return true;
    }
}
