/* Replacement for the sticker library's text sticker, in the modified form the app uses (not
 * served by any registry here): text with colour, background colour, alignment, typeface, paint
 * flags (underline, strike-through, fake bold...), typeface style flags and the paste editor's
 * decoration bits (underline, outline, shadow); refresh() lays it out again after a change. */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextSticker extends Sticker {
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    private final int padding;
    private String text = "";
    private Layout.Alignment textAlign = Layout.Alignment.ALIGN_CENTER;
    private int textColor = Color.BLACK;
    private int backgroundColor = Color.TRANSPARENT;
    private int flags;
    private int styleFlags;
    private int decorations;
    private Typeface typeface = Typeface.DEFAULT;
    private int alpha = 255;
    private StaticLayout layout;

    public TextSticker(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(28 * density);
        padding = (int) (8 * density);
        refresh();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    public void setTextAlign(Layout.Alignment textAlign) {
        this.textAlign = textAlign;
    }

    public Layout.Alignment getTextAlign() {
        return textAlign;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /** Paint flags such as Paint.UNDERLINE_TEXT_FLAG, applied on the next refresh(). */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    /** Typeface style (Typeface.BOLD, ITALIC...), applied on the next refresh(). */
    public void setStyleFlags(int styleFlags) {
        this.styleFlags = styleFlags;
    }

    public int getStyleFlags() {
        return styleFlags;
    }

    /** Decoration bits: 0x20 underline, 0x10 an outline, 8 a shadow; applied on the next refresh(). */
    public void setDecorations(int decorations) {
        this.decorations = decorations;
    }

    public int getDecorations() {
        return decorations;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface == null ? Typeface.DEFAULT : typeface;
        refresh();
    }

    /** Applies the text, flags and style and measures the sticker again. */
    public void refresh() {
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG | flags | ((decorations & 0x20) != 0 ? Paint.UNDERLINE_TEXT_FLAG : 0));
        if ((decorations & 8) != 0) textPaint.setShadowLayer(padding / 2f, padding / 4f, padding / 4f, Color.argb(160, 0, 0, 0));
        else textPaint.clearShadowLayer();
        textPaint.setTypeface(Typeface.create(typeface, styleFlags));
        int width = 0;
        for (String line : text.split("\n", -1)) {
            width = Math.max(width, (int) Math.ceil(textPaint.measureText(line)));
        }
        layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, Math.max(1, width))
                .setAlignment(textAlign).build();
    }

    @Override
    public Drawable getDrawable() {
        ColorDrawable background = new ColorDrawable(backgroundColor);
        background.setBounds(0, 0, getWidth(), getHeight());
        return background;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    int getWidth() {
        return layout.getWidth() + 2 * padding;
    }

    @Override
    int getHeight() {
        return layout.getHeight() + 2 * padding;
    }

    @Override
    void drawContent(Canvas canvas) {
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAlpha(Color.alpha(backgroundColor) * alpha / 255);
        canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        canvas.translate(padding, padding);
        if ((decorations & 0x10) != 0) {
            // The outline is the text colour's opposite, drawn under the filled text.
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(padding / 2f);
            textPaint.setColor(textColor ^ 0xFFFFFF);
            textPaint.setAlpha(Color.alpha(textColor) * alpha / 255);
            layout.draw(canvas);
            textPaint.setStyle(Paint.Style.FILL);
        }
        textPaint.setColor(textColor);
        textPaint.setAlpha(Color.alpha(textColor) * alpha / 255);
        layout.draw(canvas);
    }
}
