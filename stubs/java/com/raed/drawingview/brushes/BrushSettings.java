/* Replacement for the drawing library's brush settings (not served by any registry here): the
 * selected brush, its colour, size and opacity, shared by a DrawingView and its BrushView preview.
 * Brush 0 is the eraser; any other brush paints with the colour. */
package com.raed.drawingview.brushes;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.ArrayList;
import java.util.List;

public class BrushSettings {
    public static final int ERASER = 0;

    private final List<Runnable> changeListeners = new ArrayList<>();
    private int selectedBrush = 1;
    private int color = Color.BLACK;
    private float size = 0.5f;
    private int opacity = 255;

    public void setSelectedBrush(int selectedBrush) {
        this.selectedBrush = selectedBrush;
        changed();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        changed();
    }

    public float getSize() {
        return size;
    }

    /** Size as a factor of the base stroke width (the editor passes 0 to 2). */
    public void setSize(float size) {
        this.size = size;
        changed();
    }

    /** 0 (invisible) to 255 (opaque). */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
        changed();
    }

    /** Stroke paint for these settings; density turns the base width (24dp) into pixels. */
    public Paint createPaint(float density) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(Math.max(1f, size * 24 * density));
        if (selectedBrush == ERASER) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setColor(color);
            paint.setAlpha(Color.alpha(color) * Math.max(0, Math.min(255, opacity)) / 255);
        }
        return paint;
    }

    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(Runnable listener) {
        changeListeners.remove(listener);
    }

    private void changed() {
        for (Runnable listener : new ArrayList<>(changeListeners)) listener.run();
    }
}
