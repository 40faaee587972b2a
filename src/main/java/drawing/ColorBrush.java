package drawing;

public class ColorBrush extends StrokeBrush {

    public ColorBrush(int size, int alpha) {
        super(size, alpha);
    }

    @Override
    public void setColor(int color) {
        // Unlike the eraser, the color goes straight into the drawing paint.
        paint.setColor(color);
    }
}
