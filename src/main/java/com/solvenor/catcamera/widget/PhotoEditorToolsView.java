/*
 * Turns a scrolling row of eight editor tool buttons into calls on one listener and remembers
 * which tool was picked last. Construction inflates the layout, binds the buttons, then wires
 * clicks. Every tap except fit sets currentType to that tool's FrameCategory before calling the
 * listener, so a listener that calls getType sees the new value. The fit button works apart from
 * the others: it flips fitOn, reports the new state and changes its own title and icon, leaving
 * currentType as it was.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import app.frame.ui.FrameCategory;

import com.solvenor.catcamera.R;

public class PhotoEditorToolsView extends HorizontalScrollView {


    /**
     * One callback per button; only onFitToggled carries a value, the fit state after the flip.
     */
    public static interface PhotoEditorToolsListener {
        void onFitToggled(boolean checked);
        void onBrush();
        void onText();
        void onOverlay();
        void onFilter();
        void onTransform();
        void onSticker();
        void onGhost();
    }
    /**
     * Starts as UNKNOWN and keeps that value until a tool other than fit is tapped, whether or not
     * a listener is set.
     */
    public FrameCategory currentType = FrameCategory.UNKNOWN;
    /**
     * Starts on, so the first toggleFit turns fit off and reports false.
     */
    public boolean fitOn = true;
    public PhotoEditorToolsListener listener;
    public ItemToolView brushButton;
    public ItemToolView fitButton;
    public ItemToolView filterButton;
    public ItemToolView ghostButton;
    public ItemToolView overlayButton;
    public ItemToolView stickerButton;
    public ItemToolView textButton;
    public ItemToolView transformButton;

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE; invalidate requests a redraw of the row.
     */
    private void setFilterVisibility(int visibility) {
        filterButton.setVisibility(visibility);
        invalidate();
    }

    private void setOverlayVisibility(int visibility) {
        overlayButton.setVisibility(visibility);
        invalidate();
    }

    /**
     * Returns the category of the last notify call; tapping fit never changes it.
     */
    public FrameCategory getType() {
        return currentType;
    }

    public PhotoEditorToolsView(Context context) {
        super(context);
        initView(context);
    }

    public PhotoEditorToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PhotoEditorToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setBrushVisibility(int visibility) {
        brushButton.setVisibility(visibility);
        invalidate();
    }

    public void setFitVisibility(int visibility) {
        fitButton.setVisibility(visibility);
        invalidate();
    }

    public void setStickerVisibility(int visibility) {
        stickerButton.setVisibility(visibility);
        invalidate();
    }

    public void setTextVisibility(int visibility) {
        textButton.setVisibility(visibility);
        invalidate();
    }

    public void setTransformVisibility(int visibility) {
        transformButton.setVisibility(visibility);
        invalidate();
    }


    public final void initView(Context context) {
        // With this view as root the layout's children join this view, so bindViews finds the
        // buttons in this hierarchy.
        View view = View.inflate(context, R.layout.view_photo_editor_tools, this);
        bindViews(view);
        // Must follow bindViews, since each wiring call dereferences a bound button field.
        setupClickListeners();

    }

    public final void bindViews(View view) {
        fitButton = view.findViewById(R.id.item_fit);
        brushButton = view.findViewById(R.id.item_brush);
        textButton = view.findViewById(R.id.item_text);
        overlayButton = view.findViewById(R.id.item_overlay);
        filterButton = view.findViewById(R.id.item_filter);
        transformButton = view.findViewById(R.id.item_transform);
        stickerButton = view.findViewById(R.id.item_sticker);
        ghostButton = view.findViewById(R.id.item_ghost);
    }

    public final void setupClickListeners() {
        fitButton.setOnClickListener(this::onFitClicked);
        brushButton.setOnClickListener(this::onBrushClicked);
        textButton.setOnClickListener(this::onTextClicked);
        overlayButton.setOnClickListener(this::onOverlayClicked);
        filterButton.setOnClickListener(this::onFilterClicked);
        transformButton.setOnClickListener(this::onTransformClicked);
        stickerButton.setOnClickListener(this::onStickerClicked);
        ghostButton.setOnClickListener(this::onGhostClicked);
    }


    private void onFitClicked(View view) {
        toggleFit();
    }

    private void onBrushClicked(View view) {
        notifyBrush();
    }

    private void onTextClicked(View view) {
        notifyText();
    }

    private void onOverlayClicked(View view) {
        notifyOverlay();
    }

    private void onFilterClicked(View view) {
        notifyFilter();
    }

    private void onTransformClicked(View view) {
        notifyTransform();
    }

    private void onStickerClicked(View view) {
        notifySticker();
    }

    private void onGhostClicked(View view) {
        notifyGhost();
    }

    /**
     * Replaces any earlier listener; null turns the reports off.
     */
    public void setOnPhotoEditorToolsClickListener(PhotoEditorToolsListener listener) {
        this.listener = listener;
    }

    // Flips the fit state, reports it and swaps the fit button's title and icon.
    public void toggleFit() {
        // Trace: fitOn true, a tap makes it false, the listener gets false, and the button
        // switches to the fit_disabled string and icon; a second tap restores true and the enabled
        // pair. The listener is told before the button changes, and the button is updated even
        // with no listener.
        fitOn = !fitOn;
        if (listener != null) {
            listener.onFitToggled(fitOn);
        }
        if (fitOn) {
            fitButton.setTitle(getContext().getResources().getString(R.string.fit_enabled));
            fitButton.setSrc(R.drawable.ic_fit_enabled);
        } else {
            fitButton.setTitle(getContext().getResources().getString(R.string.fit_disabled));
            fitButton.setSrc(R.drawable.ic_fit_disabled);
        }
    }

    public void notifyBrush() {
        // Set before the listener runs so the new type is in place during the callback.
        currentType = FrameCategory.BRUSH_TYPE;
        if (listener != null) {
            listener.onBrush();
        }
    }

    public void notifyText() {
        currentType = FrameCategory.TEXT_TYPE;
        if (listener != null) {
            listener.onText();
        }
    }

    public void notifyOverlay() {
        currentType = FrameCategory.OVERLAY_TYPE;
        if (listener != null) {
            listener.onOverlay();
        }
    }

    public void notifyFilter() {
        currentType = FrameCategory.FILTER_TYPE;
        if (listener != null) {
            listener.onFilter();
        }
    }

    public void notifyTransform() {
        currentType = FrameCategory.TRANSFORM_TYPE;
        if (listener != null) {
            listener.onTransform();
        }
    }

    public void notifySticker() {
        currentType = FrameCategory.STICKER_TYPE;
        if (listener != null) {
            listener.onSticker();
        }
    }

    public void notifyGhost() {
        currentType = FrameCategory.GHOST_TYPE;
        if (listener != null) {
            listener.onGhost();
        }
    }

}
