/*
 * Checks for each shape piece that its outline stays inside the piece's bounds and that a tap
 * picks either the shape or the background. It then checks that rounding a square's corners moves
 * them inward.
 */
package puzzle.shape;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapePuzzleLayoutTest {

    @Test
    public void shapeOutlineStaysInItsBoxAndTapsPickShapeOrBackground() {
        PuzzlePiece[] shapes = {new ArrowPiece(), new CurvedPiece(), new HexagonPiece(), new RhombusPiece(), new RoundRectPiece()};
        for (PuzzlePiece shape : shapes) {
            String name = shape.getClass().getSimpleName();
            ShapePuzzleLayout layout = new ShapePuzzleLayout(shape);
            layout.setPadding(10);
            layout.layout(new RectF(0, 0, 1000, 1000), 10, 0);
            RectF outline = new RectF();
            shape.createPath().computeBounds(outline, true);
            RectF box = new RectF(shape.getBounds());
            // One pixel of slack on each side absorbs rounding in the exact path bounds.
            box.inset(-1, -1);
            // The photo is fitted to the box, so an outline outside it shows the wrong part or none.
            assertTrue(name + " " + outline + " in " + box, box.contains(outline));
            // Area 1 is the shape and area 0 the background: the centre lies in the shape, while a
            // point 20 px from the corner lies only in the background.
            assertTrue(name, layout.getArea(1).contains(500, 500));
            assertFalse(name, layout.getArea(1).contains(20, 20));
            assertTrue(name, layout.getArea(0).contains(20, 20));
        }
        RoundRectPiece square = new RoundRectPiece();
        ShapePuzzleLayout layout = new ShapePuzzleLayout(square);
        layout.layout(new RectF(0, 0, 1000, 1000), 0, 0);
        assertTrue(square.contains(square.getLeft() + 5, square.getTop() + 5));
        layout.setRadian(1);
        layout.updateLayout();
        // With a radian of 1 the corner is rounded off, so a point 5 px in from the top-left
        // corner falls outside.
        assertFalse(square.contains(square.getLeft() + 5, square.getTop() + 5));
    }
}
