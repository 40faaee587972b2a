/*
 * Stroke brush whose setColor changes its paint color, unlike EraserStroke, which ignores it.
 */
package drawing;

public class ColorBrush extends StrokeBrush {

    public ColorBrush(int minSizePx, int maxSizePx) {
        super(minSizePx, maxSizePx);
    }

    @Override
    public void setColor(int color) {
        paint.setColor(color);
    }
}
