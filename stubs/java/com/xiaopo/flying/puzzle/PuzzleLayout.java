/* Stand-in for the puzzle library (com.xiaopo.flying.puzzle, not served here): a set of areas that
 * PuzzleView lays out in its square and fills with one photo each, in area order. */
package com.xiaopo.flying.puzzle;

import android.graphics.RectF;

public interface PuzzleLayout {
    int getAreaCount();

    Area getArea(int position);

    /**
     * Places the areas inside bounds. padding and radian are the view's piece padding and piece
     * corner radius in pixels (PuzzleView.setPiecePadding / setPieceRadian).
     */
    void layout(RectF bounds, float padding, float radian);

    /** The view's shape padding (PuzzleView.setShapePadding); layouts without shapes ignore it. */
    default void setPadding(float padding) {
    }
}
