package drawing;

import android.graphics.Paint;

import brush.Brush;

public abstract class StrokeBrush extends Brush {

    public StrokeBrush(int minSizePx, int maxSizePx) {
        super(minSizePx, maxSizePx);
        // Round joins and caps keep corners and stroke ends smooth.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void setSize(float size) {
        // Change size of brush
        super.setSize(size);

        // Change width of paint
        paint.setStrokeWidth(getStrokeWidth());
    }

    /**
     * Reports twice the size of the base brush.
     */
    @Override
    public int getSize() {
        // Callers see double the base size, so conversions between the two must account for the
        // factor of 2.
        return 2 * super.getSize();
    }

}
