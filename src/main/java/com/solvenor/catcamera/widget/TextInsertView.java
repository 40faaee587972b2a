/*
 * A ViewGroup that inflates its text-insert layout as its children on construction. Both
 * constructors lead to initView, and the drawing, measuring and size hooks hand straight to the
 * superclass.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.solvenor.catcamera.R;

public class TextInsertView extends ViewGroup {

    public TextInsertView(Context context) {
        this(context, null);
    }

    public TextInsertView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public final void initView() {
        // With this view as root the inflated layout is added as children of this group.
        View.inflate(getContext(), R.layout.view_text_insert, this);
    }

    public final void clear() {}

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses View's default measuring, which takes the size from the measure specs and minimum
        // size, not from the inflated children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
