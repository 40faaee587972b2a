/*
 * A single toolbar item that inflates a title-and-icon layout and fills it from the ItemToolView
 * styleable attributes (title, icon, backgroundColor). The values are kept in public fields, and
 * refresh pushes them into the child views. setSrc and setTitle each update one field and its view
 * together.
 */
package com.solvenor.pastephoto.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.solvenor.pastephoto.R;

public class ItemToolView extends ConstraintLayout {
    public TextView titleView;
    public ImageView iconView;
    public ConstraintLayout container;
    public int backgroundColor;
    public String title;
    public int iconRes;

    public ItemToolView(Context context) {
        super(context);
        // No attributes are passed here, so init falls back to a null title, no icon and a
        // transparent background.
        init(context, null);
    }

    public ItemToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ItemToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void setViews(View view) {
        titleView = view.findViewById(R.id.tv_tool_item);
        iconView = view.findViewById(R.id.img_tool_item);
        container = view.findViewById(R.id.lly_item_tool);
    }

    public final void init(Context context, AttributeSet attrs) {
        View view = inflate(context, R.layout.layout_tool, this);
        setViews(view);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemToolView);
        this.title = typedArray.getString(R.styleable.ItemToolView_title);
        iconRes = typedArray.getResourceId(R.styleable.ItemToolView_icon, 0);
        backgroundColor = typedArray.getColor(R.styleable.ItemToolView_backgroundColor, context.getResources().getColor(android.R.color.transparent));
        // Recycle only after all three values are read; the array must not be used afterwards.
        typedArray.recycle();
        refresh();
    }

    public final void refresh() {
        titleView.setText(title);
        // Zero is the default when no icon attribute is given, and the icon view then keeps
        // whatever image the layout set.
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
        }
        container.setBackgroundColor(backgroundColor);
    }

    public void setSrc(int resource) {
        this.iconRes = resource;
        iconView.setImageResource(resource);
    }

    public void setTitle(String title) {
        this.title = title;
        this.titleView.setText(title);
    }

    /**
     * Reads the text currently shown, so it also reflects setText calls made on titleView
     * directly, not just the title field.
     */
    public String getTitleItem() {
        return titleView.getText().toString();
    }
}
