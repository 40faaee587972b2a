/*
 * A horizontally scrolling strip of eight tool buttons for free-style editing. init inflates the
 * layout into this view and attaches click handlers by id, keeping no references to the buttons.
 * Each click calls a select method, which stores the chosen FrameCategory in type and then calls
 * the matching FreeStyleToolsClickListener callback if one is set.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.solvenor.catcamera.R;

import app.frame.ui.FrameCategory;

public class FreeStyleToolsView extends HorizontalScrollView {

    public FreeStyleToolsClickListener listener;

    /**
     * UNKNOWN until the first selection; nothing here resets it.
     */
    public FrameCategory type = FrameCategory.UNKNOWN;

    public FreeStyleToolsView(Context context) {
        super(context);
        init(context);
    }

    public FreeStyleToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FreeStyleToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * setupClickListeners must run after inflate, because it finds the children by id on this
     * view.
     */
    public final void init(Context context) {
        inflate(context, R.layout.view_freestyle_tools, this);
        setupClickListeners();
    }

    public final void setupClickListeners() {
        // Each id must exist in view_freestyle_tools, otherwise findViewById returns null and the
        // call on its result throws.
        findViewById(R.id.addMore).setOnClickListener(this::onAddMoreClick);
        findViewById(R.id.filterTool).setOnClickListener(this::onFilterClick);
        findViewById(R.id.ratioTool).setOnClickListener(this::onRatioClick);
        findViewById(R.id.overlayTool).setOnClickListener(this::onOverlayClick);
        findViewById(R.id.backgroundTool).setOnClickListener(this::onBackgroundClick);
        findViewById(R.id.stickerTool).setOnClickListener(this::onStickerClick);
        findViewById(R.id.textTool).setOnClickListener(this::onTextClick);
        findViewById(R.id.borderTool).setOnClickListener(this::onBorderClick);

    }

    private void onAddMoreClick(View v) {
        selectAddMore();
    }

    private void onFilterClick(View v) {
        selectFilter();
    }

    private void onRatioClick(View v) {
        selectRatio();
    }

    private void onOverlayClick(View v) {
        selectOverlay();
    }

    private void onBackgroundClick(View v) {
        selectBackground();
    }

    private void onStickerClick(View v) {
        selectSticker();
    }

    private void onTextClick(View v) {
        selectText();
    }

    private void onBorderClick(View v) {
        selectBorder();
    }


    /**
     * Eight callbacks, one for each button; the addMore button maps to ADD_MORE_TYPE.
     */
    public interface FreeStyleToolsClickListener {
        void onAddMoreSelected();
        void onBackgroundSelected();
        void onOverlaySelected();
        void onFilterSelected();
        void onTextSelected();
        void onStickerSelected();
        void onRatioSelected();
        void onBorderSelected();
    }

    /**
     * type is set before the callback, so the listener sees the new category.
     */
    public void selectAddMore() {
        type = FrameCategory.ADD_MORE_TYPE;
        if (listener != null) {
            listener.onAddMoreSelected();
        }
    }

    public void selectBackground() {
        type = FrameCategory.BACKGROUND_TYPE;
        if (listener != null) {
            listener.onBackgroundSelected();
        }
    }

    public void selectOverlay() {
        type = FrameCategory.OVERLAY_TYPE;
        if (listener != null) {
            listener.onOverlaySelected();
        }
    }

    public void selectFilter() {
        type = FrameCategory.FILTER_TYPE;
        if (listener != null) {
            listener.onFilterSelected();
        }
    }

    public void selectText() {
        type = FrameCategory.TEXT_TYPE;
        if (listener != null) {
            listener.onTextSelected();
        }
    }

    public void selectSticker() {
        type = FrameCategory.STICKER_TYPE;
        if (listener != null) {
            listener.onStickerSelected();
        }
    }

    public void selectRatio() {
        type = FrameCategory.RATIO_TYPE;
        if (listener != null) {
            listener.onRatioSelected();
        }
    }

    public void selectBorder() {
        type = FrameCategory.BORDER_TYPE;
        if (listener != null) {
            listener.onBorderSelected();
        }
    }




    /**
     * Replaces any earlier listener; with null, selections still update type.
     */
    public void setOnFreeStyleToolsClickListener(FreeStyleToolsClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the latest selection, or UNKNOWN if none has been made.
     */
    public FrameCategory getType() {
        return type;
    }
}
