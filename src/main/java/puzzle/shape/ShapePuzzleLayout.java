package puzzle.shape;

import android.graphics.RectF;

import com.xiaopo.flying.puzzle.Area;

import puzzle.radian.RadianPuzzleLayout;

/**
 * One photo in a shape over a background that fills the view. Area 0 is the background (in the
 * collage, a blurred copy of the photo) and area 1 the shape, centred with a margin around it so
 * the background shows. The shape takes this layout's padding and radian; the view's piece padding
 * and radius frame the background.
 */
public class ShapePuzzleLayout extends RadianPuzzleLayout {
    /**
     * Part of the shorter side left free on each side of the shape's box.
     */
    public static final float SHAPE_MARGIN = 0.1f;

    public final RoundRectPiece background = new RoundRectPiece();
    public final PuzzlePiece shape;
    public final RectF shapeRect = new RectF();
    public float padding;

    public ShapePuzzleLayout(PuzzlePiece shape) {
        this.shape = shape;
    }

    @Override
    public int getAreaCount() {
        return 2;
    }

    @Override
    public Area getArea(int position) {
        return position == 0 ? background : shape;
    }

    @Override
    public void layout(RectF bounds, float piecePadding, float pieceRadian) {
        background.fitToRect(bounds);
        // RoundRectPiece insets each side by twice its padding.
        background.setPaddingAll(piecePadding / 2);
        background.setCornerRadius(pieceRadian);
        float margin = Math.min(bounds.width(), bounds.height()) * SHAPE_MARGIN;
        shapeRect.set(bounds);
        shapeRect.inset(margin, margin);
        shape.fitToRect(shapeRect);
        shape.setPaddingAll(padding);
        updateLayout();
    }

    /**
     * The shape's inset; its box keeps its place.
     */
    @Override
    public void setPadding(float padding) {
        this.padding = padding;
        shape.setPaddingAll(padding);
    }

    /**
     * Radian 1 rounds the corners by half the shape's shorter side. Before the first layout there
     * is nothing to round.
     */
    @Override
    public void updateLayout() {
        if (shapeRect.isEmpty()) return;
        shape.setCornerRadius(radian * Math.min(shape.getWidth(), shape.getHeight()) / 2);
    }
}
