/*
 * Describes a diamond-shaped puzzle cell inside a square centred on a rectangle. fitToRect must
 * run first because center starts null. The edge getters inset the square by padding × 1.4142 × 2.
 * createPath joins the midpoints of the square's four sides and subtracts any clip path, and
 * getRegion and contains rasterise the path for hit testing. Each call reuses and returns the same
 * path, bounds and region objects.
 */
package puzzle.shape;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.xiaopo.flying.puzzle.Line;

import java.util.Arrays;
import java.util.List;

public class RhombusPiece extends PuzzlePiece {
    public RectF bounds = new RectF();
    public Path path = new Path();
    public Path clipPath = null;


    public Region region = new Region();
    public PointF center;
    public float size;
    public float padding;

    public RhombusPiece() {}
    public final void fitToRect(final RectF rect) {
        center = new PointF((rect.left + rect.right) / 2.0f, (rect.top + rect.bottom) / 2.0f);
        // size is the full shorter side: rect 0,0,160,100 gives center (80,50) and size 100.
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
        // The corners are the midpoints of the bounds' sides, visited top, right, bottom, left.
        // The final lineTo returns to the top, so the outline ends where it began without close().
        path.moveTo(getCenterX(),getTop());
        path.lineTo(getRight(),getCenterY());
        path.lineTo(getCenterX(),getBottom());
        path.lineTo(getLeft(),getCenterY());
        path.lineTo(getCenterX(),getTop());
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
        // The clip region comes from the path's float bounds truncated to int, and the result is
        // written into the shared region field.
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
        // With center 80, size 100 and padding 5, the inset is 5 × 1.4142 × 2 ≈ 14.14, so left ≈
        // 44.14, right ≈ 115.86 and the width is about 71.7.
        return center.x + padding * 1.4142f * 2 - size / 2;
    }

    @Override
    public PointF[] getBorderPoints(Line innerLine) {
        return null;
    }

    @Override
    public float getTop() {
        return center.y + padding * 1.4142f * 2 - size / 2;
    }

    @Override
    public float getRight() {
        return center.x - padding * 1.4142f * 2 + size / 2;
    }

    @Override
    public float getBottom() {
        return center.y - padding * 1.4142f * 2 + size / 2;
    }

    @Override
    public void setCornerRadius(float cornerRadius) {
    }
    @Override
    public void setPadding(float paddingLeft, float paddingTop, float paddingRight, float paddingBottom) {
        // Only paddingLeft is used; the getters' multiplier applies it on all four sides.
        this.padding = paddingLeft;
    }
    public RhombusPiece(RectF rect) {
        this();
        fitToRect(rect);
    }
    public RhombusPiece(RhombusPiece original) {
        // The copy holds the original's PointF object; padding and clip path start unset.
        center = original.center;
        size = original.size;
    }
}
