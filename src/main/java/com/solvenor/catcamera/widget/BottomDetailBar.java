/*
 * A bottom bar with a title and optional left and right icon buttons, configured from the
 * BottomDetailBar XML attributes. Each constructor calls init, which inflates the layout into this
 * view, binds the child views, reads the attributes, applies them through updateViews and then
 * wires the clicks. Button taps pass through dispatchLeftClick and dispatchRightClick to a single
 * BottomDetailBarClickListener, which may be null. Button visibility is set first from the icon
 * ids, then from the leftVisible and rightVisible flags, and last from actionVisible.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.solvenor.catcamera.R;

public class BottomDetailBar extends ConstraintLayout {
    public ImageView leftButton;
    public ImageView rightButton;
    public TextView titleView;
    public ConstraintSet constraintSet;
    public boolean leftVisible;
    public boolean rightVisible;
    public boolean actionVisible;
    public ConstraintLayout.LayoutParams leftParams;
    public ConstraintLayout.LayoutParams rightParams;
    public ConstraintLayout container;

    public String title;
    public int leftIconResId;
    public int rightIconResId;
    public int titleColor;
    public int backgroundColor;
    public int extra;


    public BottomDetailBar(Context context) {
        super(context);
        init(context,null);
    }

    public BottomDetailBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public BottomDetailBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    /**
     * These are color resource ids, not ARGB values; updateViews resolves them with
     * getResources().getColor.
     */
    public static final int DEFAULT_TITLE_COLOR = android.R.color.white;
    public static final int DEFAULT_BACKGROUND_COLOR = android.R.color.black;


    /**
     * Order matters: bindViews must run before updateViews and setupClickListeners, because both
     * dereference the bound views.
     */
    public final void init(Context context, AttributeSet attrs) {
        View view = inflate(context, R.layout.view_bottom_detail_bar, this);
        bindViews(view);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomDetailBar);
        title = typedArray.getString(R.styleable.BottomDetailBar_bdb_title);
        leftIconResId = typedArray.getResourceId(R.styleable.BottomDetailBar_bdb_left_action, 0);
        rightIconResId = typedArray.getResourceId(R.styleable.BottomDetailBar_bdb_right_action, 0);
        // Colors are read with getResourceId, so only a reference such as @color/name gives a
        // nonzero value; a literal color or a missing attribute gives the default 0.
        titleColor = typedArray.getResourceId(R.styleable.BottomDetailBar_bdb_title_color, 0);
        backgroundColor = typedArray.getResourceId(R.styleable.BottomDetailBar_bdb_background_color, 0);
        leftVisible = typedArray.getBoolean(R.styleable.BottomDetailBar_bdb_leftVisible, true);
        rightVisible = typedArray.getBoolean(R.styleable.BottomDetailBar_bdb_rightVisible, true);

        actionVisible = typedArray.getBoolean(R.styleable.BottomDetailBar_bdb_actionVisible, true);
        // Every attribute is read before the TypedArray is recycled; it must not be used after
        // this line.
        typedArray.recycle();
        constraintSet = new ConstraintSet();

        updateViews();
        setupClickListeners();

    }

    public final void bindViews(View rootView) {
        leftButton = rootView.findViewById(R.id.leftButton);
        rightButton = rootView.findViewById(R.id.rightButton);
        titleView = rootView.findViewById(R.id.titleView);
        container = rootView.findViewById(R.id.container);
    }

    private void onLeftButtonClick(View v) {
        dispatchLeftClick();
    }

    private void onRightButtonClick(View v) {
        dispatchRightClick();
    }


    public interface BottomDetailBarClickListener {
        void onRightClick();
        void onLeftClick();
    }

    /**
     * Does nothing when no listener is set, so taps made before setOnBottomDetailBarClickListener
     * is called are dropped.
     */
    public void dispatchLeftClick() {
        if (clickListener != null) {
            clickListener.onLeftClick();
        }
    }

    public void dispatchRightClick() {
        if (clickListener != null) {
            clickListener.onRightClick();
        }
    }

    public BottomDetailBarClickListener clickListener;

    /**
     * Replaces any earlier listener; passing null stops dispatch.
     */
    public void setOnBottomDetailBarClickListener (BottomDetailBarClickListener listener) {
        this.clickListener = listener;
    }

    public final void setupClickListeners() {
        leftButton.setOnClickListener(this::onLeftButtonClick);
        rightButton.setOnClickListener(this::onRightButtonClick);
    }


    // Colors are resource ids; zero falls back to the defaults.
    public final void updateViews() {
        // Example: with no bdb_left_action, leftIconResId is 0 and this line sets GONE, but
        // leftVisible defaults to true, so the later flag check sets VISIBLE again.
        leftButton.setVisibility(leftIconResId==0?GONE:VISIBLE);
        rightButton.setVisibility(rightIconResId==0?GONE:VISIBLE);
        // The default is written back into the field, so later calls to updateViews see a nonzero
        // id.
        titleColor = titleColor==0?DEFAULT_TITLE_COLOR: titleColor;
        backgroundColor = backgroundColor==0?DEFAULT_BACKGROUND_COLOR: backgroundColor;
        container.setBackgroundColor(getContext().getResources().getColor(backgroundColor));
        titleView.setText(title);
        titleView.setTextColor(getContext().getResources().getColor(titleColor));
        // An id of 0 clears the image.
        leftButton.setImageResource(leftIconResId);
        rightButton.setImageResource(rightIconResId);
        // These flags are applied after the icon check, so they win over it.
        leftButton.setVisibility(leftVisible?VISIBLE: GONE);
        rightButton.setVisibility(rightVisible?VISIBLE: GONE);
        // actionVisible false hides both buttons as setActionVisible does.
        if (!actionVisible) setActionVisible(false);
    }

    /**
     * INVISIBLE keeps the buttons' space in the layout, unlike the GONE used in updateViews.
     * Passing true shows both buttons even when leftVisible or rightVisible was false.
     */
    public void setActionVisible(boolean v) {
        this.actionVisible = v;
        int visibility = v? View.VISIBLE: View.INVISIBLE;
        leftButton.setVisibility(visibility);
        rightButton.setVisibility(visibility);
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    /**
     * Resolves the string once and stores it in title; an unknown id makes getString throw
     * Resources.NotFoundException.
     */
    public void setTitle(int resId) {
        this.title = getContext().getResources().getString(resId);
        titleView.setText(title);
    }
}
