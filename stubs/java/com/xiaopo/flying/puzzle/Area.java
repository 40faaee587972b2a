/* Stand-in for the puzzle library (com.xiaopo.flying.puzzle, not served here): one area of a
 * layout, the place a photo is fitted to, clipped to and picked by. The app's shape pieces
 * (puzzle.shape.PuzzlePiece) are areas. */
package com.xiaopo.flying.puzzle;

import android.graphics.Path;
import android.graphics.RectF;

public interface Area {
    /** The box the photo is fitted to, so that it covers it. */
    RectF getBounds();

    /** The outline the photo is clipped to. */
    Path createPath();

    boolean contains(float x, float y);
}
