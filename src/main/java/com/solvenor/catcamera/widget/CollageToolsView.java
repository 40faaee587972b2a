/*
 * A horizontally scrolling strip of ten collage tool buttons. init inflates the layout into this
 * view, binds each ItemToolView and routes each click through a private handler to a public select
 * method. Each select method stores the chosen FrameCategory in type and then, if a
 * CollageToolsClickListener is set, calls its matching callback, so the listener can read
 * getType() during that callback. The visibility setters each show or hide one button.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.solvenor.catcamera.R;

import app.frame.ui.FrameCategory;

public class CollageToolsView extends HorizontalScrollView {

    public CollageToolsView(Context context) {
        super(context);
        init(context);
    }

    public CollageToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CollageToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ItemToolView layoutTool;
    public ItemToolView filterTool;
    public ItemToolView overlayTool;
    public ItemToolView backgroundTool;
    public ItemToolView shapeColorTool;
    public ItemToolView textTool;
    public ItemToolView stickerTool;
    public ItemToolView ratioTool;
    public ItemToolView borderTool;
    public ItemToolView cornerTool;




    /**
     * Holds the last selected category; it is UNKNOWN until a tool is first chosen, and nothing
     * here resets it.
     */
    public FrameCategory type = FrameCategory.UNKNOWN;

    /**
     * bindViews must run before setupClickListeners, which dereferences the bound fields; an id
     * missing from the layout would leave a field null and make that step throw.
     */
    public final void init(Context context) {
        View view = inflate(context, R.layout.view_collage_tools, this);
        bindViews(view);
        setupClickListeners();
    }

    public final void bindViews(View rootView) {
        layoutTool = rootView.findViewById(R.id.layoutTool);
        filterTool = rootView.findViewById(R.id.filterTool);
        overlayTool = rootView.findViewById(R.id.overlayTool);
        backgroundTool = rootView.findViewById(R.id.backgroundTool);
        shapeColorTool = rootView.findViewById(R.id.shapeColorTool);
        textTool = rootView.findViewById(R.id.textTool);
        stickerTool = rootView.findViewById(R.id.stickerTool);
        ratioTool = rootView.findViewById(R.id.ratioTool);
        borderTool = rootView.findViewById(R.id.borderTool);
        cornerTool = rootView.findViewById(R.id.cornerTool);
    }

    /**
     * The click handlers ignore the view and only forward, so the select methods can also be
     * called directly to act like a tap.
     */
    private void onLayoutClick(View v) {
        selectLayout();
    }

    private void onFilterClick(View v) {
        selectFilter();
    }

    private void onOverlayClick(View v) {
        selectOverlay();
    }

    private void onBackgroundClick(View v) {
        selectBackground();
    }

    private void onShapeColorClick(View v) {
        selectShapeColor();
    }

    private void onTextClick(View v) {
        selectText();
    }

    private void onStickerClick(View v) {
        selectSticker();
    }

    private void onRatioClick(View v) {
        selectRatio();
    }

    private void onBorderClick(View v) {
        selectBorder();
    }

    private void onCornerClick(View v) {
        selectCorner();
    }


    /**
     * One callback for each tool, so an implementer must supply all ten.
     */
    public interface CollageToolsClickListener {
        void onLayoutSelected();
        void onBackgroundSelected();
        void onShapeColorSelected();
        void onOverlaySelected();
        void onFilterSelected();
        void onTextSelected();
        void onStickerSelected();
        void onRatioSelected();
        void onBorderSelected();
        void onCornerSelected();
    }

    /**
     * Single listener; while it is null, selections still update type but notify no one.
     */
    public CollageToolsClickListener listener;

    public final void setupClickListeners() {
        layoutTool.setOnClickListener(this::onLayoutClick);
        filterTool.setOnClickListener(this::onFilterClick);
        overlayTool.setOnClickListener(this::onOverlayClick);
        backgroundTool.setOnClickListener(this::onBackgroundClick);
        shapeColorTool.setOnClickListener(this::onShapeColorClick);
        textTool.setOnClickListener(this::onTextClick);
        stickerTool.setOnClickListener(this::onStickerClick);
        ratioTool.setOnClickListener(this::onRatioClick);
        borderTool.setOnClickListener(this::onBorderClick);
        cornerTool.setOnClickListener(this::onCornerClick);



    }

    /**
     * type is set before the callback, so the listener already sees the new category.
     */
    public void selectLayout() {
        type = FrameCategory.LAYOUT_TYPE;
        if (listener != null) {
            listener.onLayoutSelected();
        }
    }

    public void selectBackground() {
        type = FrameCategory.BACKGROUND_TYPE;
        if (listener != null) {
            listener.onBackgroundSelected();
        }
    }

    public void selectShapeColor() {
        type = FrameCategory.SHAPE_COLOR_TYPE;
        if (listener != null) {
            listener.onShapeColorSelected();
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

    public void selectCorner() {
        type = FrameCategory.CORNER_TYPE;
        if (listener != null) {
            listener.onCornerSelected();
        }
    }

    /**
     * Each visibility setter takes View.VISIBLE, INVISIBLE or GONE and calls invalidate to request
     * a redraw.
     */
    private void setBackgroundVisibility(int visibility) {
        backgroundTool.setVisibility(visibility);
        invalidate();
    }

    private void setFilterVisibility(int visibility) {
        filterTool.setVisibility(visibility);
        invalidate();
    }

    private void setOverlayVisibility(int visibility) {
        overlayTool.setVisibility(visibility);
        invalidate();
    }

    private void setStickerVisibility(int visibility) {
        stickerTool.setVisibility(visibility);
        invalidate();
    }
    private void setTextVisibility(int visibility) {
        textTool.setVisibility(visibility);
        invalidate();
    }

    public void setLayoutVisibility(int visibility) {
        layoutTool.setVisibility(visibility);
        invalidate();
    }

    public void setShapeColorVisibility(int visibility) {
        shapeColorTool.setVisibility(visibility);
        invalidate();
    }

    public void setRatioVisibility(int visibility) {
        ratioTool.setVisibility(visibility);
        invalidate();
    }

    public void setBorderVisibility(int visibility) {
        borderTool.setVisibility(visibility);
        invalidate();
    }

    public void setCornerVisibility(int visibility) {
        cornerTool.setVisibility(visibility);
        invalidate();
    }


    /**
     * Replaces any earlier listener.
     */
    public void setOnCollageToolsClickListener(CollageToolsClickListener listener) {
        this.listener = listener;
    }



    /**
     * Returns the category of the most recent selection, or UNKNOWN if none has been made.
     */
    public FrameCategory getType() {
        return type;
    }
}
