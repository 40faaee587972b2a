package brush;

import android.graphics.Canvas;

import stroke.StrokeData;

/**
 * Turns the points of a stroke into a shape drawn with a brush's paint.
 */
public interface Renderer {
    void updatePath(StrokeData stroke);

    void setBrush(Brush brush);

    void draw(Canvas canvas);
}
