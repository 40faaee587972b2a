/* Replacement for the colour picker's view (not served by any registry here): the chosen colour on
 * top, under it round swatches in `density` columns (full hues, light hues, greys); a tap chooses. */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    /**
     * Only FLOWER exists here; the library also has CIRCLE.
     */
    public enum WHEEL_TYPE {
        FLOWER
    }

    private static final int ROWS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float cell;
    private int[] swatches = new int[0];
    private int columns = 1;
    private int selectedColor = Color.WHITE;

    public ColorPickerView(Context context) {
        super(context);
        cell = 36 * getResources().getDisplayMetrics().density;
    }

    /**
     * Here density is the number of swatch columns, kept at 2 or more so the grey step never
     * divides by zero; in the library it sets how many rings the colour wheel draws.
     */
    public void setDensity(int density) {
        columns = Math.max(2, density);
        swatches = new int[columns * ROWS];
        for (int i = 0; i < columns; i++) {
            float hue = 360f * i / columns;
            swatches[i] = Color.HSVToColor(new float[]{hue, 1f, 1f});
            swatches[columns + i] = Color.HSVToColor(new float[]{hue, 0.4f, 1f});
            int grey = 255 * i / (columns - 1);
            swatches[2 * columns + i] = Color.rgb(grey, grey, grey);
        }
        requestLayout();
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) width = (int) (cell * columns);
        setMeasuredDimension(width, (int) (cell * (ROWS + 1)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (float) columns;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(selectedColor);
        canvas.drawRect(cell / 4, cell / 4, getWidth() - cell / 4, cell * 3 / 4, paint);
        float radius = Math.min(w, cell) * 0.4f;
        for (int i = 0; i < swatches.length; i++) {
            float cx = w * (i % columns + 0.5f), cy = cell * (i / columns + 1.5f);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(swatches[i]);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(swatches[i] == selectedColor ? Color.BLACK : Color.LTGRAY);
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int column = (int) (event.getX() / (getWidth() / (float) columns));
            int row = (int) (event.getY() / cell) - 1;
            if (row >= 0 && row < ROWS && column >= 0 && column < columns) {
                setSelectedColor(swatches[row * columns + column]);
            }
        }
        return true;
    }
}
