/*
 * Describes a hexagonal puzzle cell inside a square centred on a rectangle. fitToRect must run
 * before any geometry call, since center starts null; it sets the centre and a half-extent, and
 * the edge getters build from these a square inset by padding. createPath places six corners on a
 * circle around the centre, with a radius equal to the half-extent minus twice the padding, then
 * subtracts any clip path. getRegion and contains rasterise that path for hit testing, and each
 * call reuses and returns the same path, bounds and region objects.
 */
package puzzle.shape;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.xiaopo.flying.puzzle.Line;

import java.util.Arrays;
import java.util.List;

public class HexagonPiece extends PuzzlePiece {
    public RectF bounds = new RectF();
    public Path path = new Path();
    public Path clipPath = null;


    public Region region = new Region();
    public PointF center;
    public float size;
    public float padding;

    public HexagonPiece() {}
    public final void fitToRect(final RectF rect) {
        center = new PointF((rect.left + rect.right) / 2.0f, (rect.top + rect.bottom) / 2.0f);
        // Half the shorter side: rect 0,0,100,100 gives center (50,50) and size 50.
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
        // This is the hexagon's circumradius. With size 50 and padding 5 it is 40, so the corners
        // lie another padding inside the 5..95 bounds square.
        float s = size - padding * 2;
        path.reset();
        // The first corner is at angle 0, straight right of the centre. Angles grow clockwise on
        // screen because y points down, which gives flat top and bottom edges.
        path.moveTo(getCenterX() + (float) Math.cos(0 * Math.PI / 3) * s, getCenterY() + (float) Math.sin(0 * Math.PI / 3) * s);
        // step of 60 degrees (in radians) between corners
        for(int i = 1; i < 6; i++)
            path.lineTo(getCenterX() + (float)Math.cos(i * 1.0471976f) * s, getCenterY() + (float)Math.sin(i * 1.0471976f) * s);
        // close() adds the sixth edge back to the first corner. The hexagon spans 2s across but
        // only about 1.73s top to bottom; at radius 40 that is 80 by about 69.3.
        path.close();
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
        // The edges are inset by one padding while the hexagon radius is inset by two, so for
        // positive padding the shape stays clear of its bounds.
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
    public HexagonPiece(RectF rect) {
        this();
        fitToRect(rect);
    }
    public HexagonPiece(HexagonPiece original) {
        // The copy holds the original's PointF object; padding and clip path are not carried over.
        center = original.center;
        size = original.size;
    }
}
