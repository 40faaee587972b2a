package brush;

import android.graphics.Paint;

/**
 * A brush of the drawing layer: its paint and a stroke width between a smallest and a largest
 * size in pixels, set as a fraction of that range.
 */
public abstract class Brush {

    public Paint paint;
    public int minSizePx;
    public int maxSizePx;
    public float size;

    public Brush(int minSizePx, int maxSizePx) {
        this.minSizePx = minSizePx;
        this.maxSizePx = maxSizePx;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * 0 gives the smallest width, 1 the largest.
     */
    public void setSize(float size) {
        this.size = size;
    }

    public int getSize() {
        return getStrokeWidth();
    }

    public int getStrokeWidth() {
        return (int) (minSizePx + (maxSizePx - minSizePx) * size);
    }

    public Paint getPaint() {
        return paint;
    }

    public abstract void setColor(int color);
}
