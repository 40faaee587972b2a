/*
 * Describes a puzzle cell shaped like a string of text, scaled to fit a square centred on a
 * rectangle. fitToRect must run before any geometry call because center starts null, and text is
 * set by the two-argument constructor or setText. createPath takes an outline from
 * TextPathFactory, scales it uniformly into the bounds square, centres it and subtracts any clip
 * path. getRegion and contains rasterise that outline, so hit tests succeed only on the glyph
 * shapes. Unlike the other shapes, the bounds ignore padding.
 */
package puzzle.shape;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.xiaopo.flying.puzzle.Line;

import java.util.Arrays;
import java.util.List;

import app.graphics.TextPathFactory;

public class TextPiece extends PuzzlePiece {
    public RectF bounds = new RectF();
    public Path path = new Path();
    public Path clipPath = null;
    /**
     * Passed to TextPathFactory on each createPath; null until setText or the two-argument
     * constructor sets it.
     */
    public String text;


    public Region region = new Region();
    public PointF center;
    public float size;
    public float padding;

    public TextPiece() {}
    public void fitToRect(final RectF rect) {
        center = new PointF((rect.left + rect.right) / 2.0f, (rect.top + rect.bottom) / 2.0f);
        // size is the full shorter side: rect 0,0,100,140 gives center (50,70) and size 100.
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
        Path textPath = TextPathFactory.createPath(text);
        path.addPath(textPath);
        RectF textBounds = new RectF();
        // Measures the raw text outline so that it can be mapped onto the bounds square.
        path.computeBounds(textBounds, true);
        Matrix matrix = new Matrix();
        // CENTER scales uniformly and centres. Text bounds of 200 by 50 mapped into a 100 square
        // are scaled by 0.5 to 100 by 25 and placed 37.5 below the square's top.
        matrix.setRectToRect(textBounds, new RectF(getBounds()), Matrix.ScaleToFit.CENTER);
        path.transform(matrix);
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
        // Padding plays no part here; the square always extends size/2 on each side of the centre.
        return center.x - size / 2;
    }

    @Override
    public PointF[] getBorderPoints(Line innerLine) {
        return null;
    }

    @Override
    public float getTop() {
        return center.y - size / 2;
    }

    @Override
    public float getRight() {
        return center.x + size / 2;
    }

    @Override
    public float getBottom() {
        return center.y + size / 2;
    }

    @Override
    public void setCornerRadius(float cornerRadius) {
    }
    @Override
    public void setPadding(float paddingLeft, float paddingTop, float paddingRight, float paddingBottom) {
        // Stored only for getGap, getMargin, getSpacing and getPadding; the geometry never reads
        // it.
        this.padding = paddingLeft;
    }
    public TextPiece(RectF rect, String newText) {
        this();
        fitToRect(rect);
        setText(newText);
    }
    public TextPiece(TextPiece original) {
        // Text, padding and clip path are not copied, and the PointF is the original's own object,
        // so text stays null in the copy until setText is called.
        center = original.center;
        size = original.size;
    }
    public void setText(String newText)
    {
        // Only stores the string; the outline is regenerated on the next createPath.
        text = newText;
    }
}
