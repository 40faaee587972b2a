package app.graphics;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

/**
 * Glyph outlines of a text, for text-shaped puzzle pieces.
 */
public class TextPathFactory {
    /**
     * Size the glyphs are traced at; callers scale the outline to their box.
     */
    public static final float TEXT_SIZE = 200f;

    public static Path createPath(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TEXT_SIZE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        Path path = new Path();
        paint.getTextPath(text, 0, text.length(), 0, 0, path);
        return path;
    }
}
