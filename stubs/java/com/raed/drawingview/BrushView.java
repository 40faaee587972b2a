/* Replacement for the drawing library's brush preview (not served by any registry here): a sample
 * stroke drawn with the brush settings of the DrawingView it is given, redrawn when they change. */
package com.raed.drawingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.raed.drawingview.brushes.BrushSettings;

public class BrushView extends View {
    private final Runnable onSettingsChanged = this::invalidate;
    private final Path sample = new Path();
    private BrushSettings brushSettings;

    public BrushView(Context context) {
        this(context, null);
    }

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawingView(DrawingView drawingView) {
        if (brushSettings != null) brushSettings.removeChangeListener(onSettingsChanged);
        brushSettings = drawingView == null ? null : drawingView.getBrushSettings();
        if (brushSettings != null) brushSettings.addChangeListener(onSettingsChanged);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (brushSettings == null) return;
        Paint paint = brushSettings.createPaint(getResources().getDisplayMetrics().density);
        if (paint.getXfermode() != null) {
            // the eraser shows as a grey stroke
            paint.setXfermode(null);
            paint.setColor(Color.LTGRAY);
        }
        float w = getWidth(), h = getHeight();
        sample.reset();
        sample.moveTo(w * 0.15f, h * 0.5f);
        sample.cubicTo(w * 0.4f, h * 0.1f, w * 0.6f, h * 0.9f, w * 0.85f, h * 0.5f);
        canvas.drawPath(sample, paint);
    }
}
