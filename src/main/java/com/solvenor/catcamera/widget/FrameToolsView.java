/*
 * A horizontally scrolling strip of tool buttons for the frame editor. The one- and two-argument
 * constructors chain to the three-argument one, which alone calls init. Six buttons each select a
 * FrameCategory and notify the FrameToolsClickListener. The share, feedback and ads buttons
 * instead reset type to UNKNOWN and fire one of three clearing callbacks. The visibility setters
 * each show or hide one button.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.solvenor.catcamera.R;

import app.frame.ui.FrameCategory;

public class FrameToolsView extends HorizontalScrollView {

    public FrameToolsView(Context context) {
        // Passes null attrs, and the next constructor adds defStyleAttr 0.
        this(context, null);
    }

    public FrameToolsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ItemToolView photoFrameTool;
    public ItemToolView filterTool;
    public ItemToolView backgroundTool;
    public ItemToolView stickerTool;
    public ItemToolView drawTool;
    public ItemToolView textTool;
    public ItemToolView shareTool;
    public ItemToolView feedbackTool;
    public ItemToolView adsTool;


    /**
     * Last selected category; the three deselect methods reset it to UNKNOWN.
     */
    public FrameCategory type = FrameCategory.UNKNOWN;

    /**
     * bindViews must run before setupClickListeners, which dereferences every bound field.
     */
    public final void init(Context context) {
        View view = inflate(context, R.layout.view_frame_tools, this);
        bindViews(view);
        setupClickListeners();
    }

    public final void bindViews(View rootView) {
        photoFrameTool = rootView.findViewById(R.id.photoFrameTool);
        filterTool = rootView.findViewById(R.id.filterTool);
        backgroundTool = rootView.findViewById(R.id.backgroundTool);
        stickerTool = rootView.findViewById(R.id.stickerTool);
        drawTool = rootView.findViewById(R.id.drawTool);
        textTool = rootView.findViewById(R.id.textTool);

        shareTool = rootView.findViewById(R.id.shareTool);
        feedbackTool = rootView.findViewById(R.id.feedbackTool);
        adsTool = rootView.findViewById(R.id.adsTool);
    }

    private void onPhotoFrameClick(View v) {
        selectPhotoFrame();
    }

    private void onFilterClick(View v) {
        selectFilter();
    }

    private void onBackgroundClick(View v) {
        selectBackground();
    }

    private void onStickerClick(View v) {
        selectSticker();
    }

    private void onDrawClick(View v) {
        selectDraw();
    }

    private void onTextClick(View v) {
        selectText();
    }

    /**
     * The share button calls deselectAll, so the listener receives onAllCleared.
     */
    private void onShareClick(View v) {
        deselectAll();
    }

    /**
     * The feedback button calls deselectAllFrames, so the listener receives onFrameCleared.
     */
    private void onFeedbackClick(View v) {
        deselectAllFrames();
    }

    /**
     * The ads button calls deselectAllTools, so the listener receives onToolsCleared.
     */
    private void onAdsClick(View v) {
        deselectAllTools();

    }


    /**
     * Nine callbacks: six for selections and three for clearing, all of which must be implemented.
     */
    public interface FrameToolsClickListener {
        void onPhotoFrameSelected();
        void onBackgroundSelected();
        void onFilterSelected();
        void onTextSelected();
        void onStickerSelected();
        void onDrawSelected();
        void onToolsCleared();
        void onFrameCleared();
        void onAllCleared();
    }

    public FrameToolsClickListener listener;

    public final void setupClickListeners() {
        photoFrameTool.setOnClickListener(this::onPhotoFrameClick);
        filterTool.setOnClickListener(this::onFilterClick);
        backgroundTool.setOnClickListener(this::onBackgroundClick);
        stickerTool.setOnClickListener(this::onStickerClick);
        drawTool.setOnClickListener(this::onDrawClick);
        textTool.setOnClickListener(this::onTextClick);

        shareTool.setOnClickListener(this::onShareClick);
        feedbackTool.setOnClickListener(this::onFeedbackClick);

        adsTool.setOnClickListener(this::onAdsClick);



    }

    /**
     * type is set before the callback, so getType returns the new category inside it.
     */
    public void selectPhotoFrame() {
        type = FrameCategory.PHOTO_FRAME_TYPE;
        if (listener != null) {
            listener.onPhotoFrameSelected();
        }
    }

    public void selectBackground() {
        type = FrameCategory.BACKGROUND_TYPE;
        if (listener != null) {
            listener.onBackgroundSelected();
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

    public void selectDraw() {
        type = FrameCategory.DRAW_TYPE;
        if (listener != null) {
            listener.onDrawSelected();
        }
    }

    /**
     * Resets type before notifying, so getType returns UNKNOWN inside onFrameCleared.
     */
    public void deselectAllFrames() {
        type = FrameCategory.UNKNOWN;
        if (listener != null) {
            listener.onFrameCleared();
        }
    }

    public void deselectAll() {
        type = FrameCategory.UNKNOWN;
        if (listener != null) {
            listener.onAllCleared();
        }
    }

    public void deselectAllTools() {
        type = FrameCategory.UNKNOWN;
        if (listener != null) {
            listener.onToolsCleared();
        }
    }

    /**
     * Each visibility setter takes View.VISIBLE, INVISIBLE or GONE and calls invalidate to request
     * a redraw.
     */
    public void setPhotoFramesVisibility(int visibility) {
        photoFrameTool.setVisibility(visibility);
        invalidate();
    }

    public void setFilterVisibility(int visibility) {
        filterTool.setVisibility(visibility);
        invalidate();
    }

    public void setBackgroundVisibility(int visibility) {
        backgroundTool.setVisibility(visibility);
        invalidate();
    }

    public void setStickerVisibility(int visibility) {
        stickerTool.setVisibility(visibility);
        invalidate();
    }

    public void setDrawVisibility(int visibility) {
        drawTool.setVisibility(visibility);
        invalidate();
    }

    public void setTextVisibility(int visibility) {
        textTool.setVisibility(visibility);
        invalidate();
    }

    public void setShareVisibility(int visibility) {
        shareTool.setVisibility(visibility);
        invalidate();
    }

    public void setFeedbackVisibility(int visibility) {
        feedbackTool.setVisibility(visibility);
        invalidate();
    }

    public void setAdsVisibility(int visibility) {
        adsTool.setVisibility(visibility);
        invalidate();
    }


    /**
     * Replaces any earlier listener; with null, type still changes but no callback runs.
     */
    public void setOnFrameToolsClickListener(FrameToolsClickListener listener) {
        this.listener = listener;
    }



    public FrameCategory getType() {
        return type;
    }
}
