package puzzle.shape;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.xiaopo.flying.puzzle.Area;
import com.xiaopo.flying.puzzle.Line;

import java.util.List;

/**
 * A shaped area of a puzzle layout: a box fitted into a rect, inset by a padding, with an outline
 * path (minus an optional clip path) that the photo is clipped to and that taps are tested against.
 */
public abstract class PuzzlePiece implements Area {
    /** Centres the shape's box in rect; the box side depends on the shape. */
    public abstract void fitToRect(RectF rect);

    public abstract float getLeft();

    public abstract float getTop();

    public abstract float getRight();

    public abstract float getBottom();

    public abstract float getCenterX();

    public abstract float getCenterY();

    public abstract float getWidth();

    public abstract float getHeight();

    public abstract PointF getCenter();

    public abstract boolean isInside(PointF p);

    public abstract boolean isAdjacentTo(Line edge);

    /** The lines inside the area; shapes have none. */
    public abstract List<Line> getSubPieces();

    public abstract PointF[] getBorderPoints(Line innerLine);

    public abstract float getCornerRadius();

    public abstract void setCornerRadius(float cornerRadius);

    public abstract float getGap();

    public abstract float getMargin();

    public abstract float getPadding();

    public abstract float getSpacing();

    public abstract void setPaddingAll(float padding);

    public abstract void setPadding(float paddingLeft, float paddingTop, float paddingRight, float paddingBottom);

    /** The outline as a region, for hit tests. */
    public abstract Region getRegion();

    /** A path cut out of the outline. */
    public abstract void setClipPath(Path clipPath);
}
