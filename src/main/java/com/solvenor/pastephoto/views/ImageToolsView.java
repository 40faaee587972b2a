/*
 * Inflates the image-tools layout into itself, looks up four ImageViews by id, and registers
 * itself as their click listener. Each click becomes one call on the listener set with
 * setOnImageToolClickListener. Every constructor runs init, so the child views exist and are wired
 * before any caller can touch them.
 */
package com.solvenor.pastephoto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.solvenor.pastephoto.R;

/**
 * Row of four image actions (flip horizontal, flip vertical, duplicate, delete) that forwards each
 * tap to one ImageToolsListener.
 */
public class ImageToolsView extends ConstraintLayout implements View.OnClickListener {

    public ImageView flipHorizontalView;
    public ImageView flipVerticalView;
    public ImageView duplicateView;
    public ImageView deleteView;
    /**
     * May be null; clicks are then ignored.
     */
    public ImageToolsListener listener;

    public interface ImageToolsListener {
        void onFlipHorizontal();

        void onFlipVertical();

        void onDuplicate();

        void onDelete();
    }

    public ImageToolsView(Context context) {
        super(context);
        init(context);
    }

    public ImageToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public void setOnImageToolClickListener(ImageToolsListener listener) {
        this.listener = listener;
    }

    /**
     * These are the same ids onClick checks: img_flip_image, img_rotate_image, img_edit_image and
     * img_delete_image map, in that order, to the horizontal flip, vertical flip, duplicate and
     * delete callbacks.
     */
    private void setViews(View view) {
        flipHorizontalView = view.findViewById(R.id.img_flip_image);
        flipVerticalView = view.findViewById(R.id.img_rotate_image);
        duplicateView = view.findViewById(R.id.img_edit_image);
        deleteView = view.findViewById(R.id.img_delete_image);
    }

    /**
     * setViews must run before bindClickListeners, because binding dereferences the four fields
     * that setViews fills.
     */
    public final void init(Context context) {
        View view = inflate(context, R.layout.layout_image_tools, this);
        setViews(view);
        bindClickListeners();
    }

    public final void bindClickListeners() {
        flipHorizontalView.setOnClickListener(this);
        flipVerticalView.setOnClickListener(this);
        duplicateView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // With no listener registered a tap does nothing; taps from any other view id fall through
        // every branch.
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.img_flip_image) {
            listener.onFlipHorizontal();
        } else if (v.getId() == R.id.img_rotate_image) {
            listener.onFlipVertical();
        } else if (v.getId() == R.id.img_edit_image) {
            listener.onDuplicate();
        } else if (v.getId() == R.id.img_delete_image) {
            listener.onDelete();
        }
    }
}
