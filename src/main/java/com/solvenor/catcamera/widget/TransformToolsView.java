/*
 * Turns taps on four transform items into one listener callback carrying a TransformAction.
 * Construction inflates the layout into this view, then looks up crop, horizontal flip, vertical
 * flip and rotate by id and wires each to a handler; no item is kept in a field. Each notify
 * method maps to one action constant, and calls made with no listener do nothing.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.solvenor.catcamera.R;

import transform.TransformAction;

public class TransformToolsView extends HorizontalScrollView {


    /**
     * A single method receives every action, so the host branches on the TransformAction value.
     */
    public static interface TransformToolsListener {
        void onTransformAction(TransformAction transformAction);
    }
    public TransformToolsListener listener;

    public TransformToolsView(Context context) {
        super(context);
        initView(context);
    }

    public TransformToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TransformToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void setupClickListeners() {
        // Each lookup runs against children added by initView's inflate, so this must come after
        // it; a missing id makes findViewById return null and the call throw.
        findViewById(R.id.item_crop).setOnClickListener(this::onCropClicked);
        findViewById(R.id.item_flip_hor).setOnClickListener(this::onFlipHorizontalClicked);
        findViewById(R.id.item_flip_ver).setOnClickListener(this::onFlipVerticalClicked);
        findViewById(R.id.item_transform_rotate).setOnClickListener(this::onRotateClicked);
    }

    public final void initView(Context context) {
        View.inflate(context, R.layout.view_transform_tools, this);
        setupClickListeners();
    }

    private void onCropClicked(View view){
        notifyCrop();
    }

    private void onFlipHorizontalClicked(View view){
        notifyFlipHorizontal();
    }

    private void onFlipVerticalClicked(View view){
        notifyFlipVertical();
    }

    private void onRotateClicked(View view){
        notifyRotate();
    }

    /**
     * Replaces any earlier listener; passing null drops later actions.
     */
    public void setOnTransformToolsViewClickListener(TransformToolsListener listener) {
        this.listener = listener;
    }

    public void notifyCrop() {
        if (listener != null) {
            listener.onTransformAction(TransformAction.CROP);
        }
    }

    public void notifyFlipHorizontal() {
        if (listener != null) {
            listener.onTransformAction(TransformAction.FLIP_HORIZONTAL);
        }
    }

    public void notifyFlipVertical() {
        if (listener != null) {
            listener.onTransformAction(TransformAction.FLIP_VERTICAL);
        }
    }

    public void notifyRotate() {
        if (listener != null) {
            listener.onTransformAction(TransformAction.ROTATE);
        }
    }

}
