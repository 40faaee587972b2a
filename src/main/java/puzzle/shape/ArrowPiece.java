/*
 * Describes a star-shaped puzzle cell that sits in a square centred on a rectangle. fitToRect,
 * called directly or through the RectF constructor, must run before any geometry call, because
 * center starts null. The edge getters derive the square from center, size and padding. createPath
 * traces the star inside that square and subtracts any clip path, and getRegion and contains turn
 * that path into an integer Region for hit testing. The path, bounds and region fields are single
 * objects that each call overwrites and returns.
 */
package puzzle.shape;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.xiaopo.flying.puzzle.Line;

import java.util.Arrays;
import java.util.List;

public class ArrowPiece extends PuzzlePiece {
    public RectF bounds = new RectF();
    public Path path = new Path();
    /**
     * Copy of the shape passed to setClipPath, cut out of the star; null means nothing is removed.
     */
    public Path clipPath = null;


    public Region region = new Region();
    public PointF center;
    /**
     * Half of the fitted rectangle's shorter side, so the square's half-extent before padding is
     * applied.
     */
    public float size;
    public float padding;

    public ArrowPiece() {}
    /**
     * Centres on the rectangle and takes half the shorter side: rect 0,0,200,100 gives center
     * (100,50) and size 50, so the square is 100 wide and fits the short edge.
     */
    public final void fitToRect(final RectF rect) {
        center = new PointF((rect.left + rect.right) / 2.0f, (rect.top + rect.bottom) / 2.0f);
        size = Math.min((rect.right - rect.left) / 2, (rect.bottom - rect.top) / 2);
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
        // Both axes use multiples of width/2 from the top-left corner, so the star keeps its shape as
        // it scales. Width 100 puts the top point 25 below the top and the lower points 72.5 below.
        path.moveTo(getLeft() + getWidth()/2*0.5f,getTop() + getWidth()/2*0.84f);
        path.lineTo(getLeft() + getWidth()/2*1.5f,getTop() + getWidth()/2*0.84f);
        path.lineTo(getLeft() + getWidth()/2*0.68f,getTop() + getWidth()/2*1.45f);
        path.lineTo(getLeft() + getWidth()/2*1f,getTop() + getWidth()/2*0.5f);
        path.lineTo(getLeft() + getWidth()/2*1.32f,getTop() + getWidth()/2*1.45f);
        path.lineTo(getLeft() + getWidth()/2*0.5f,getTop() + getWidth()/2*0.84f);
        path.close();
        if (clipPath != null) {
            // DIFFERENCE modifies path in place, leaving the star minus the clip shape.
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
        // createPath rebuilds the shared path field, so this local names the same object; its
        // float bounds, truncated to int, limit the region.
        Path path = createPath();
        path.computeBounds(rectF, true);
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
        // Coordinates are truncated toward zero before the test, so x = 10.9 is checked as pixel
        // 10.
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
        return 0;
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
        // Each edge moves inward by padding: with center.x 100, size 50 and padding 5, left is 55
        // and right 145, a width of 90. All four edges use the same size, so width always equals
        // height.
        return center.x + padding - size;
    }

    @Override
    public PointF[] getBorderPoints(Line innerLine) {
        return null;
    }

    @Override
    public float getTop() {
        return center.y + padding - size;
    }

    @Override
    public float getRight() {
        return center.x - padding + size;
    }

    @Override
    public float getBottom() {
        return center.y - padding + size;
    }

    @Override
    public void setCornerRadius(float cornerRadius) {
    }
    @Override
    public void setPadding(float paddingLeft, float paddingTop, float paddingRight, float paddingBottom) {
        // Only the left value is kept, and getGap, getMargin, getSpacing and getPadding all return
        // it.
        this.padding = paddingLeft;
    }
    public ArrowPiece(RectF rect) {
        this();
        fitToRect(rect);
    }
    public ArrowPiece(ArrowPiece original) {
        // The copy holds the original's PointF object rather than a new one, and starts with
        // padding 0 and no clip path.
        center = original.center;
        size = original.size;
    }
}
