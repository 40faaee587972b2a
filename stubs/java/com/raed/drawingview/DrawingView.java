/* Replacement for the drawing library's view, in the modified form the app uses (not served by any
 * registry here): finger strokes drawn into a transparent layer with the brush colour, size and
 * opacity of its BrushSettings, or erased with the eraser brush. setDispatch(false) lets touches
 * pass through; setDrawingEnabled(false) stops new strokes. */
package com.raed.drawingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raed.drawingview.brushes.BrushSettings;

public class DrawingView extends View {

    public interface OnDrawListener {
        void onDraw();
    }

    private final BrushSettings brushSettings = new BrushSettings();
    private final Path path = new Path();
    private Bitmap layer;
    private Canvas layerCanvas;
    private Paint strokePaint;
    private Bitmap beforeStroke;
    private OnDrawListener onDrawListener;
    private boolean dispatch = true;
    private boolean drawingEnabled = true;

    public DrawingView(Context context) {
        this(context, null);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrushSettings getBrushSettings() {
        return brushSettings;
    }

    public void setOnDrawListener(OnDrawListener onDrawListener) {
        this.onDrawListener = onDrawListener;
    }

    public void setDispatch(boolean dispatch) {
        this.dispatch = dispatch;
    }

    public void setDrawingEnabled(boolean drawingEnabled) {
        this.drawingEnabled = drawingEnabled;
    }

    /** Removes every stroke. */
    public void clear() {
        if (layer != null) layer.eraseColor(Color.TRANSPARENT);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) return;
        Bitmap old = layer;
        layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layer);
        if (old != null) layerCanvas.drawBitmap(old, 0, 0, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (layer != null) canvas.drawBitmap(layer, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dispatch || !drawingEnabled || layerCanvas == null) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                strokePaint = brushSettings.createPaint(getResources().getDisplayMetrics().density);
                beforeStroke = layer.copy(Bitmap.Config.ARGB_8888, false);
                path.reset();
                path.moveTo(x, y);
                path.lineTo(x + 0.1f, y);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (beforeStroke == null) return true;
                path.lineTo(x, y);
                break;
            default:
                return true;
        }
        // the whole stroke is drawn again over the layer as it was before it, so a see-through
        // brush does not darken where the stroke is drawn twice
        layer.eraseColor(Color.TRANSPARENT);
        layerCanvas.drawBitmap(beforeStroke, 0, 0, null);
        layerCanvas.drawPath(path, strokePaint);
        invalidate();
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            beforeStroke = null;
            if (onDrawListener != null) onDrawListener.onDraw();
        }
        return true;
    }
}
