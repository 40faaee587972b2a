/*
 * Describes a puzzle cell with a heart-like outline, symmetric about the vertical midline, drawn
 * inside a square centred on a rectangle. fitToRect must run first, directly or via the RectF
 * constructor, because center starts null. The edge getters inset that square by twice the
 * padding. createPath builds four cubic Bézier segments against those edges and subtracts any clip
 * path, and getRegion and contains rasterise the result for hit testing. Each call overwrites and
 * returns the same path, bounds and region fields.
 */
package puzzle.shape;

import android.annotation.SuppressLint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.xiaopo.flying.puzzle.Line;

import java.util.Arrays;
import java.util.List;

public class CurvedPiece extends PuzzlePiece {
    public RectF bounds = new RectF();
    public Path path = new Path();
    public Path clipPath = null;


    public Region region = new Region();
    public PointF center;
    public float size;
    public float padding;

    public CurvedPiece() {}
    public final void fitToRect(final RectF rect) {
        center = new PointF((rect.left + rect.right) / 2.0f, (rect.top + rect.bottom) / 2.0f);
        // Here size is the full shorter side, not half of it: rect 0,0,120,80 gives center (60,40)
        // and size 80.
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

    @SuppressLint("RestrictedApi")
    @Override
    public Path createPath() {
        path.reset();
        // Starts at the middle of the top, one fifth of the height down; with left 30, top 10 and
        // a 60-wide square, that is (60, 22).
        path.moveTo(getLeft() + getWidth()/2,getTop() + getHeight()/5);

        // The first segment sweeps up and out to the left edge at two fifths of the height, with
        // control points on the top edge and near the top-left corner.
        path.cubicTo(getLeft() + getWidth()*5f/14,getTop() + 0,getLeft() + 0,getTop() + getHeight()/15,
                getLeft() + getWidth()/28,getTop() + getHeight()*2/5);
        // The second segment runs down to the point at the bottom middle.
        path.cubicTo(getLeft() + getWidth()/14,getTop() + getHeight()*2/3,getLeft() + getWidth()*3/7,
                getTop() + getHeight()*5/6,getLeft() + getWidth()/2,getTop() + getHeight());
        // The third and fourth segments mirror the first two about x = width/2 (1/14 against
        // 13/14, 3/7 against 4/7). They end back at the start point, so the contour closes without
        // a close() call.
        path.cubicTo(getLeft() + getWidth()*4/7,getTop() + getHeight()*5/6,getLeft() + getWidth()*13/14,
                getTop() + getHeight()*2/3,getLeft() + getWidth()*27/28,getTop() + getHeight()*2/5);
        path.cubicTo(getLeft() + getWidth(),getTop() + getHeight()/15,getLeft() + getWidth()*9/14,
                getTop() + 0,getLeft() + getWidth()/2,getTop() + getHeight()/5);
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
        // Clip bounds are truncated to int, so a fractional right or bottom edge can drop its last
        // partial pixel.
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
        // Each edge moves inward by twice the padding: center 60, size 80 and padding 5 give left
        // 30 and right 90, a 60-wide square.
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
    }
    @Override
    public void setPadding(float paddingLeft, float paddingTop, float paddingRight, float paddingBottom) {
        // Only the left value is stored; the getters apply it, doubled, on every side.
        this.padding = paddingLeft;
    }
    public CurvedPiece(RectF rect) {
        this();
        fitToRect(rect);
    }
    public CurvedPiece(CurvedPiece original) {
        // The PointF is the original's own object, not a copy; padding and clip path start at
        // their defaults.
        center = original.center;
        size = original.size;
    }
}
