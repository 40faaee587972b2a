/*
 * Describes a rounded-rectangle puzzle cell: a square centred on a rectangle, with an adjustable
 * corner radius. fitToRect must run before any geometry call because center starts null. The edge
 * getters inset the square by twice the padding. createPath adds a rounded rectangle over
 * getBounds and subtracts any clip path, and getRegion and contains rasterise the result for hit
 * tests. The path, bounds and region fields are shared across calls.
 */
package puzzle.shape;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.xiaopo.flying.puzzle.Line;

import java.util.Arrays;
import java.util.List;

public class RoundRectPiece extends PuzzlePiece {
    public RectF bounds = new RectF();
    public Path path = new Path();
    public Path clipPath = null;


    public Region region = new Region();
    public PointF center;
    public float size;
    public float padding;
    /**
     * Used as both the x and y radius in createPath; it stays 0, giving square corners, until
     * setCornerRadius is called.
     */
    public float cornerRadius;

    public RoundRectPiece() {}
    public final void fitToRect(final RectF rect) {
        center = new PointF((rect.left + rect.right) / 2.0f, (rect.top + rect.bottom) / 2.0f);
        // rect 0,0,300,200 gives center (150,100) and size 200.
        size = Math.min(rect.right - rect.left, rect.bottom - rect.top);
    }

    @Override
    public float getGap() {
        return padding;
    }

    @Override
    public float getMargin() {
        return padding;
    }

    @Override
    public List<Line> getSubPieces() {
        return Arrays.asList();
    }

    @Override
    public float getHeight() {
        return getBottom() - getTop();
    }

    @Override
    public float getWidth() {
        return getRight() - getLeft();
    }

    @Override
    public Path createPath() {
        path.reset();
        // getBounds refills the shared bounds field first, so the rounded rectangle uses the
        // current centre and padding.
        path.addRoundRect(getBounds(), cornerRadius, cornerRadius, Path.Direction.CCW);
        if (clipPath != null) {
            path.op(clipPath, Path.Op.DIFFERENCE);
        }
        return path;
    }

    @Override
    public RectF getBounds() {
        bounds.set(getLeft(), getTop(), getRight(), getBottom());
        return bounds;
    }

    @Override
    public PointF getCenter() {
        return new PointF(getCenterX(), getCenterY());
    }

    @Override
    public float getPadding() {
        return padding;
    }

    @Override
    public void setPaddingAll(float padding) {
        setPadding(padding,padding,padding,padding);
    }

    @Override
    public Region getRegion() {
        RectF rectF = new RectF();
        Path path = createPath();
        path.computeBounds(rectF, true);
        // The region is clipped to the path's bounds truncated to int and stored in the shared
        // region field.
        region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
        return region;
    }

    @Override
    public float getCenterY() {
        return center.y;
    }

    @Override
    public float getCenterX() {
        return center.x;
    }

    @Override
    public boolean contains(float x, float y) {
        Region region = getRegion();
        return region.contains((int) x, (int) y);
    }

    @Override
    public boolean isAdjacentTo(Line edge) {
        return false;
    }

    @Override
    public float getSpacing() {
        return padding;
    }

    @Override
    public float getCornerRadius() {
        return cornerRadius;
    }

    @Override
    public void setClipPath(final Path clipPath) {
        this.clipPath = new Path(clipPath);
    }

    @Override
    public boolean isInside(PointF p) {
        return contains(p.x, p.y);
    }

    @Override
    public float getLeft() {
        // The inset is twice the padding: with center 150, size 200 and padding 10, left is 70 and
        // right 230, a 160 square.
        return center.x + padding * 2 - size / 2;
    }

    @Override
    public PointF[] getBorderPoints(Line innerLine) {
        return null;
    }

    @Override
    public float getTop() {
        return center.y + padding * 2 - size / 2;
    }

    @Override
    public float getRight() {
        return center.x - padding * 2 + size / 2;
    }

    @Override
    public float getBottom() {
        return center.y - padding * 2 + size / 2;
    }

    @Override
    public void setCornerRadius(float cornerRadius) {
        // Takes effect on the next createPath; nothing is rebuilt here.
        this.cornerRadius = cornerRadius;
    }
    @Override
    public void setPadding(float paddingLeft, float paddingTop, float paddingRight, float paddingBottom) {
        this.padding = paddingLeft;
    }
    public RoundRectPiece(RectF rect) {
        this();
        fitToRect(rect);
    }
    public RoundRectPiece(RoundRectPiece original) {
        center = original.center;
        // cornerRadius, padding and clip path are not copied, and the PointF is the original's own
        // object.
        size = original.size;
    }
}
