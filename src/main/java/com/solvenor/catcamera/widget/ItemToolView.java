/*
 * Builds one tool button from an icon, a title and a colored background, inflated from a layout
 * and filled from XML attributes. Construction inflates, binds the three child views, reads the
 * title, icon and background color attributes, then applies them. setTitle and setSrc later change
 * both the stored field and the shown view.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.solvenor.catcamera.R;

public class ItemToolView extends ConstraintLayout {
    public TextView titleView;
    public ImageView iconView;
    public ConstraintLayout backgroundLayout;
    public String title;
    public int srcResId;
    public int bgColor;

    /**
     * Every constructor funnels into the three-argument one with defStyleAttr 0, so init runs once
     * per instance.
     */
    public ItemToolView(Context context) {
        this(context, null);
    }

    public ItemToolView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        View view = View.inflate(context, R.layout.view_item_tool, this);
        bindViews(view);
        // When built in code attrs is null and each read falls back to its default: no title, icon
        // id 0 and a transparent background.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemToolView);
        title = typedArray.getString(R.styleable.ItemToolView_title);
        srcResId = typedArray.getResourceId(R.styleable.ItemToolView_src, 0);
        bgColor = typedArray.getColor(R.styleable.ItemToolView_backgroundColor, context.getResources().getColor(android.R.color.transparent));
        // Recycle only after every read, since the TypedArray cannot be read afterwards.
        typedArray.recycle();
        applyAttributes();
    }

    public final void bindViews(View view) {
        titleView = view.findViewById(R.id.tv_title);
        iconView = view.findViewById(R.id.img_icon);
        backgroundLayout = view.findViewById(R.id.layout_background);
    }

    public final void applyAttributes() {
        titleView.setText(title);
        try {
            // Zero means no icon attribute was given, so the icon from the inflated layout stays.
            if (srcResId != 0) {
                iconView.setImageResource(srcResId);
            }
            backgroundLayout.setBackgroundColor(bgColor);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
    public void setSrc(int resId) {
        srcResId = resId;
        iconView.setImageResource(resId);
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    /**
     * Reads the shown text rather than the title field.
     */
    public String getTitleItem() {
        return titleView.getText().toString();
    }
}
