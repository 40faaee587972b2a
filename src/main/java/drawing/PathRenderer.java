/*
 * Keeps one Path for the current stroke and draws it with the paint of the last brush set.
 * updatePath reads StrokeData points as a flat array of x,y pairs: type 0 restarts the path, while
 * types 1 and 2 extend it.
 */
package drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import brush.Brush;
import brush.Renderer;
import stroke.StrokeData;

public class PathRenderer implements Renderer {

    /** Path that hold all stroke */
    public Path path;
    /** Brush's paint of surface */
    public Paint paint;

    /** Init path */
    public PathRenderer() {
        path = new Path();
    }

    @Override
    public void updatePath(StrokeData stroke) {
        // Treated as the number of floats in use; the loops step by two and skip an odd trailing
        // value.
        int points = stroke.getCount();
        switch (stroke.getType()) {
            // For a count of 6 this gives moveTo(p0,p1), lineTo(p2,p3) and lineTo(p4,p5).
            case 0: {
                // A new stroke begins: drop the previous geometry before drawing it.
                path.reset();
                path.moveTo(stroke.points[0], stroke.points[1]);
                for (int i = 2; i + 1 < points; i += 2) {
                    path.lineTo(stroke.points[i], stroke.points[i + 1]);
                }
                break;
            }
            // Continues from the path's last point without a moveTo; any other type leaves the
            // path unchanged.
            case 1:
            case 2: {
                for (int i = 0; i + 1 < points; i += 2) {
                    path.lineTo(stroke.points[i], stroke.points[i + 1]);
                }
                break;
            }
        }
    }

    @Override
    public void setBrush(Brush brush) {
        // The paint is held by reference, so later changes to the brush show up in the next draw.
        paint = brush.getPaint();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

}
