/* Stand-in for the PuzzleView library's view (not served here), with the members PhotoFiles calls:
 * the piece being handled (moved or resized) is drawn with handles until clearHandling drops it. */
package com.xiaopo.flying.puzzle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PuzzleView extends View {
    protected Object handlingPiece;

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearHandling() {
        handlingPiece = null;
    }
}
