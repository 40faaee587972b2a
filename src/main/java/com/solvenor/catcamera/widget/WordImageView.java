package com.solvenor.catcamera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image button whose art is a plain placeholder: draws the word of its android:text over it,
 * white edged in black, at 11sp or smaller so that it fits the button's width.
 */
public class WordImageView extends AppCompatImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String word;

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        word = a.getString(0);
        a.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextSize(paint.getTextSize() * Math.min(1, getWidth() / (paint.measureText(word) + paint.getTextSize() / 2)));
        float x = getWidth() / 2f;
        float y = (getHeight() - paint.ascent() - paint.descent()) / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        canvas.drawText(word, x, y, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawText(word, x, y, paint);
    }
}
