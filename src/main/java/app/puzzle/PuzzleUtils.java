package app.puzzle;

import android.graphics.Path;
import android.graphics.RectF;

import com.xiaopo.flying.puzzle.Area;
import com.xiaopo.flying.puzzle.PuzzleLayout;

import java.util.ArrayList;
import java.util.List;

import puzzle.shape.ArrowPiece;
import puzzle.shape.CurvedPiece;
import puzzle.shape.HexagonPiece;
import puzzle.shape.RhombusPiece;
import puzzle.shape.RoundRectPiece;
import puzzle.shape.ShapePuzzleLayout;

/**
 * The layouts the collage offers for a number of photos: one photo in a shape over its blurred
 * copy, or several photos in straight rows.
 */
public class PuzzleUtils {
    public static final int SHAPE_COUNT = 5;

    /**
     * A new shape layout; position is the shape's place in getLayouts(1).
     */
    public static PuzzleLayout getShapeLayout(int position) {
        switch (position) {
            case 1:
                return new ShapePuzzleLayout(new HexagonPiece());
            case 2:
                return new ShapePuzzleLayout(new RhombusPiece());
            case 3:
                return new ShapePuzzleLayout(new CurvedPiece());
            case 4:
                return new ShapePuzzleLayout(new ArrowPiece());
            default:
                return new ShapePuzzleLayout(new RoundRectPiece());
        }
    }

    /**
     * One photo gets the shapes. More get a near-square grid (and the grid turned when its rows
     * differ), then all in one row and all in one column.
     */
    public static List<PuzzleLayout> getLayouts(int count) {
        List<PuzzleLayout> layouts = new ArrayList<>();
        if (count <= 1) {
            for (int i = 0; i < SHAPE_COUNT; i++) {
                layouts.add(getShapeLayout(i));
            }
            return layouts;
        }
        int rows = Math.round((float) Math.sqrt(count));
        if (rows > 1) {
            layouts.add(new StraightLayout(count, rows, false));
            if (count % rows != 0) layouts.add(new StraightLayout(count, rows, true));
        }
        layouts.add(new StraightLayout(count, 1, false));
        layouts.add(new StraightLayout(count, 1, true));
        return layouts;
    }

    /**
     * count areas in rows of equal height, the photos of a row side by side; the last rows take
     * one more when count doesn't divide. Turned, the rows become columns.
     */
    public static class StraightLayout implements PuzzleLayout {
        public final int count;
        public final int rows;
        public final boolean turned;
        public final Cell[] cells;

        public StraightLayout(int count, int rows, boolean turned) {
            this.count = count;
            this.rows = rows;
            this.turned = turned;
            cells = new Cell[count];
            for (int i = 0; i < count; i++) {
                cells[i] = new Cell();
            }
        }

        @Override
        public int getAreaCount() {
            return count;
        }

        @Override
        public Area getArea(int position) {
            return cells[position];
        }

        @Override
        public void layout(RectF bounds, float padding, float radian) {
            int index = 0;
            for (int row = 0; row < rows; row++) {
                int inRow = count / rows + (row >= rows - count % rows ? 1 : 0);
                for (int i = 0; i < inRow; i++) {
                    Cell cell = cells[index++];
                    float across0 = (float) i / inRow;
                    float across1 = (float) (i + 1) / inRow;
                    float down0 = (float) row / rows;
                    float down1 = (float) (row + 1) / rows;
                    if (turned) {
                        cell.rect.set(x(bounds, down0), y(bounds, across0), x(bounds, down1), y(bounds, across1));
                    } else {
                        cell.rect.set(x(bounds, across0), y(bounds, down0), x(bounds, across1), y(bounds, down1));
                    }
                    cell.rect.inset(padding, padding);
                    cell.radius = radian;
                }
            }
        }

        private static float x(RectF bounds, float part) {
            return bounds.left + bounds.width() * part;
        }

        private static float y(RectF bounds, float part) {
            return bounds.top + bounds.height() * part;
        }
    }

    /**
     * A rectangle with rounded corners.
     */
    public static class Cell implements Area {
        public final RectF rect = new RectF();
        public final Path path = new Path();
        public float radius;

        @Override
        public RectF getBounds() {
            return rect;
        }

        @Override
        public Path createPath() {
            path.reset();
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
            return path;
        }

        @Override
        public boolean contains(float x, float y) {
            return rect.contains(x, y);
        }
    }
}
