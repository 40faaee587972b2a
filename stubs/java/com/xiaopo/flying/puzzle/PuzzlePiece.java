/* Stand-in for the puzzle library (com.xiaopo.flying.puzzle, not served here): one photo in one
 * area of a PuzzleView. It keeps the photo's turn and mirroring, zoom and offset, and on each draw
 * fits the photo to cover its area (centre crop) and clips it to the area's outline. */
package com.xiaopo.flying.puzzle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

public class PuzzlePiece {
    Bitmap bitmap;
    String path;
    final Area area;
    /** Rotation and mirroring about the photo's centre, in the order they were asked for. */
    final Matrix turn = new Matrix();
    float zoom = 1f;
    float offsetX;
    float offsetY;
    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();

    PuzzlePiece(Bitmap bitmap, String path, Area area) {
        this.bitmap = bitmap;
        this.path = path;
        this.area = area;
    }

    /** A new photo starts unturned, unzoomed and centred. */
    void set(Bitmap bitmap, String path) {
        this.bitmap = bitmap;
        this.path = path;
        turn.reset();
        zoom = 1f;
        offsetX = offsetY = 0;
    }

    /** Photo to view: centre, turn, scale to cover the area times zoom, move to the area centre. */
    Matrix getMatrix() {
        RectF box = area.getBounds();
        matrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postConcat(turn);
        rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        float scale = Math.max(box.width() / rect.width(), box.height() / rect.height()) * zoom;
        // The offset may only show more of the photo, never uncover the area.
        float maxX = Math.max(0, (rect.width() * scale - box.width()) / 2);
        float maxY = Math.max(0, (rect.height() * scale - box.height()) / 2);
        offsetX = Math.max(-maxX, Math.min(maxX, offsetX));
        offsetY = Math.max(-maxY, Math.min(maxY, offsetY));
        matrix.postScale(scale, scale);
        matrix.postTranslate(box.centerX() + offsetX, box.centerY() + offsetY);
        return matrix;
    }

    void draw(Canvas canvas, Paint paint) {
        if (bitmap == null || bitmap.isRecycled()) return;
        canvas.save();
        canvas.clipPath(area.createPath());
        canvas.drawBitmap(bitmap, getMatrix(), paint);
        canvas.restore();
    }
}
