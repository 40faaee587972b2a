/*
 * Turns a horizontally scrolling row of nine tool items into callbacks on one listener. Each
 * constructor inflates the row's layout into this view, binds the nine items to public fields,
 * then wires a click handler on each. A tap goes through a private handler to a public notify
 * method, which calls the matching listener method; the notify methods can also be called directly
 * to fire an action without a tap. The visibility setters let the host show or hide single tools,
 * and the listener is a single slot, so a later set replaces the earlier one.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.solvenor.catcamera.R;

public class ImageDetailToolsView extends HorizontalScrollView {


    /**
     * Callback set with one method per tool item; the host implements it and registers it through
     * setOnFrameDetailToolsClickListener.
     */
    public static interface ImageDetailToolsListener {
        void onChangePhoto();

        void onToTop();

        void onEffect();

        void onCrop();

        void onFlipHor();

        void onFlipVer();

        void onZoomIn();

        void onZoomOut();

        void onRotate();
    }

    /**
     * Filled by bindViews from the inflated layout and null before then, or if the layout lacks
     * the id, in which case setupClickListeners and the matching visibility setter would throw.
     */
    public ItemToolView changePhotoView;
    public ItemToolView toTopView;
    public ItemToolView effectView;
    public ItemToolView cropView;
    public ItemToolView flipHorView;
    public ItemToolView flipVerView;
    public ItemToolView zoomInView;
    public ItemToolView zoomOutView;
    public ItemToolView rotateView;

    /**
     * Only one listener is held; it may be null, and then taps are ignored.
     */
    public ImageDetailToolsListener listener;

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE, like the other visibility setters; the
     * invalidate call asks for a redraw of this row after the item changes.
     */
    public void setChangePhotoVisibility(int visibility) {
        changePhotoView.setVisibility(visibility);
        invalidate();
    }

    public void setCropVisibility(int visibility) {
        cropView.setVisibility(visibility);
        invalidate();
    }

    public void setEffectVisibility(int visibility) {
        effectView.setVisibility(visibility);
        invalidate();
    }

    public void setFlipHorVisibility(int visibility) {
        flipHorView.setVisibility(visibility);
        invalidate();
    }

    public void setFlipVerVisibility(int visibility) {
        flipVerView.setVisibility(visibility);
        invalidate();
    }

    public void setRotateVisibility(int visibility) {
        rotateView.setVisibility(visibility);
        invalidate();
    }

    public void setToTopVisibility(int visibility) {
        toTopView.setVisibility(visibility);
        invalidate();
    }

    public void setZoomInVisibility(int visibility) {
        zoomInView.setVisibility(visibility);
        invalidate();
    }

    public void setZoomOutVisibility(int visibility) {
        zoomOutView.setVisibility(visibility);
        invalidate();
    }


    /**
     * All three constructors pass their arguments to HorizontalScrollView and then run the same
     * initView, so a view built in code or from XML ends up with the same children and listeners.
     */
    public ImageDetailToolsView(Context context) {
        super(context);
        initView(context);
    }

    public ImageDetailToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ImageDetailToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Needs bindViews to have run first, since each line dereferences a bound field. The handlers
     * are method references that take the tapped View but do not use it.
     */
    public final void setupClickListeners() {
        changePhotoView.setOnClickListener(this::onChangePhotoClicked);
        toTopView.setOnClickListener(this::onToTopClicked);
        effectView.setOnClickListener(this::onEffectClicked);
        cropView.setOnClickListener(this::onCropClicked);
        flipHorView.setOnClickListener(this::onFlipHorClicked);
        flipVerView.setOnClickListener(this::onFlipVerClicked);
        zoomInView.setOnClickListener(this::onZoomInClicked);
        zoomOutView.setOnClickListener(this::onZoomOutClicked);
        rotateView.setOnClickListener(this::onRotateClicked);
    }

    public final void initView(Context context) {
        // With this view as root, View.inflate attaches the layout's children to this view and
        // returns this view, so bindViews searches the freshly added items.
        View view = View.inflate(context, R.layout.view_image_detail_tools, this);
        bindViews(view);
        // Binding must come before wiring, or every setOnClickListener call would act on a null
        // field.
        setupClickListeners();
    }

    public final void bindViews(View view) {
        changePhotoView = view.findViewById(R.id.item_change_photo);
        toTopView = view.findViewById(R.id.item_to_top);
        effectView = view.findViewById(R.id.item_effect);
        cropView = view.findViewById(R.id.item_crop);
        flipHorView = view.findViewById(R.id.item_flip_hor);
        flipVerView = view.findViewById(R.id.item_flip_ver);
        zoomInView = view.findViewById(R.id.item_zoom_in);
        zoomOutView = view.findViewById(R.id.item_zoom_out);
        rotateView = view.findViewById(R.id.item_rotate);
    }

    private void onChangePhotoClicked(View view) {
        notifyChangePhoto();
    }

    private void onToTopClicked(View view) {
        notifyToTop();
    }

    private void onEffectClicked(View view) {
        notifyEffect();
    }

    private void onCropClicked(View view) {
        notifyCrop();
    }

    private void onFlipHorClicked(View view) {
        notifyFlipHor();
    }

    private void onFlipVerClicked(View view) {
        notifyFlipVer();
    }

    private void onZoomInClicked(View view) {
        notifyZoomIn();
    }

    private void onZoomOutClicked(View view) {
        notifyZoomOut();
    }

    private void onRotateClicked(View view) {
        notifyRotate();
    }

    /**
     * Replaces any earlier listener; passing null stops all notifications.
     */
    public void setOnFrameDetailToolsClickListener(ImageDetailToolsListener listener) {
        this.listener = listener;
    }

    /**
     * The null check lets taps arrive before a listener is registered without crashing; such taps
     * are dropped, not queued.
     */
    public void notifyChangePhoto() {
        if (listener != null) {
            listener.onChangePhoto();
        }
    }

    public void notifyToTop() {
        if (listener != null) {
            listener.onToTop();
        }
    }

    public void notifyEffect() {
        if (listener != null) {
            listener.onEffect();
        }
    }

    public void notifyCrop() {
        if (listener != null) {
            listener.onCrop();
        }
    }

    public void notifyFlipHor() {
        if (listener != null) {
            listener.onFlipHor();
        }
    }

    public void notifyFlipVer() {
        if (listener != null) {
            listener.onFlipVer();
        }
    }

    public void notifyZoomIn() {
        if (listener != null) {
            listener.onZoomIn();
        }
    }

    public void notifyZoomOut() {
        if (listener != null) {
            listener.onZoomOut();
        }
    }

    public void notifyRotate() {
        if (listener != null) {
            listener.onRotate();
        }
    }

}
