/*
 * Runs a free-style collage editor screen. Picked photos are laid out as movable cards on a
 * CollageView. Tool panels for filter, ratio, overlay, background, border, sticker, text and
 * per-card tools are swapped into one container that slides in over the bottom bar. Three parallel
 * lists hold, for each card, its displayed path, the source path used by filters and effects, and
 * its filter config string. Filters are rendered one image at a time through a hidden GL surface,
 * in a chain of worker-thread loads and UI-thread callbacks. Crop, effect and picker results
 * return through onActivityResult by request code, and toolType, the open panel, decides what Back
 * does.
 */
package com.solvenor.catcamera.freestyle;

import app.content.LoadCallback;
import app.content.PhotoFiles;
import app.content.PuzzleLayouts;
import app.content.StickerAssets;
import imaging.FilterConstants;
import app.editor2.EditorFragment;
import app.frame.ui.FrameCategory;
import app.frame.ui.StickerFragment;
import app.ui.panel.OverlayFragment;
import app.ui.panel.TextFragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import dialogs.FontPickerDialog;
import dialogs.LoadingDialog;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.flask.colorpicker.ColorPickerView;
import com.solvenor.catcamera.CropImageActivity;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.pastephoto.models.StickerIcon;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.frame.BackgroundFragment;
import com.solvenor.catcamera.frame.EffectActivity;
import com.solvenor.pastephoto.models.Background;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.catcamera.photoeditor.TextInfo;
import com.solvenor.catcamera.widget.BottomDetailBar;
import com.solvenor.catcamera.widget.FreeStyleToolsView;
import com.solvenor.catcamera.widget.ImageDetailToolsView;
import com.prineto.android.collageviews.CardView;
import com.prineto.android.collageviews.CollageView;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import collage.CollageCallback;

import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import androidx.core.content.ContextCompat;

import filter.FilterAdapter;
import filter.FilterAdapterListener;

import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipIconEvent;
import com.xiaopo.flying.sticker.StickerIconEvent;

import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.ImageGLSurfaceView;

import tools.ToolsFragment;

import app.listener.DownloadListener;

/**
 * Implements the listener of every panel and view it hosts, so all panel callbacks land in this
 * one class and act on the shared fields below.
 */
public class FreeStyleActivity extends BaseActivity implements FreeStyleToolsView.FreeStyleToolsClickListener,
        AspectRatioFragment.RatioListener, BottomDetailBar.BottomDetailBarClickListener, OverlayFragment.OverlayListener, BackgroundFragment.BackgroundListener, StickerFragment.StickerListener, TextFragment.TextListener, FreestyleFragment.FreestyleListener, ImageDetailToolsView.ImageDetailToolsListener, FilterAdapterListener, FilterFragment.FilterListener {
    /**
     * Request codes for startActivityForResult. Crop and effect results use the literals 1000 and
     * 1001, so onActivityResult can only tell these five flows apart while the codes stay
     * distinct.
     */
    public static final int REQUEST_ADD_IMAGES = 1200;
    public static final int REQUEST_BACKGROUND_IMAGE = 1201;
    public static final int REQUEST_PICK_IMAGE = 1202;
    public static final String EVENT_CATEGORY = "free_style_event";
    public ConstraintLayout rootLayout;
    public Toolbar toolbar;

    public FrameLayout canvasContainer;
    /**
     * Pixel size of canvasContainer, refreshed by the layout listener set in init. The ratio tool
     * sizes collageContainer to fit inside it.
     */
    public float canvasWidth, canvasHeight;
    public FrameLayout collageContainer;
    public ImageView backgroundImage;
    public CollageView collageView;
    public FreeStyleToolsView toolsView;
    public LinearLayout bottomLayout;
    public BottomDetailBar detailBar;
    public ImageView overlayImage;
    public StickerView stickerView;

    /**
     * Shared by applyToolsConstraints and hideToolsLayout. Each of them clones rootLayout first,
     * so only the current layout is edited, not what the previous call left in the set.
     */
    public ConstraintSet constraintSet = new ConstraintSet();
    /**
     * The open panel; UNKNOWN means none. Each tool selector does nothing when toolType already
     * equals its own type, and onBackPressed closes the panel instead of leaving the screen while
     * this is not UNKNOWN.
     */
    public FrameCategory toolType = FrameCategory.UNKNOWN;
    public Transition transition;
    public LoadingDialog loadingDialog;
    /**
     * Set after the first loadFonts call, so the asset fonts are read only once. fontNames and
     * fontTypefaces are filled together, so index i in both lists is the same font.
     */
    public boolean fontsLoaded = false;
    public ArrayList<Typeface> fontTypefaces = new ArrayList<>();
    public ArrayList<String> fontNames = new ArrayList<>();

    public FilterFragment filterFragment;
    public AspectRatioFragment ratioFragment;
    public OverlayFragment overlayFragment;
    public BackgroundFragment backgroundFragment;
    public StickerFragment stickerFragment;
    public TextFragment textFragment;
    /**
     * Border panel: it reports colour swatches, the colour picker button and border width, and is
     * shown for BORDER_TYPE.
     */
    public FreestyleFragment borderFragment;
    public ToolsFragment toolsFragment;

    public ImageGLSurfaceView glSurface;
    public ProgressBar progressBar;

    /**
     * The bitmap most recently loaded for the selected card by the crop, effect or replace flows,
     * or that card's own bitmap on selection. Worker threads write it and the UI thread hands it
     * to the collage.
     */
    public Bitmap previewBitmap;
    /**
     * Card positions for the batch passed to the latest loadImages call, indexed like that batch.
     */
    public List<Pair<Float, Float>> positions;
    public CGENativeLibrary.LoadImageCallback loadImageCallback;
    /**
     * filterApplyCallback feeds results into the preview chain; selectedImageCallback updates only
     * the selected card. Both are set in initPreviewCallbacks.
     */
    public ImageGLSurfaceView.QueryResultBitmapCallback filterApplyCallback;
    public ImageGLSurfaceView.QueryResultBitmapCallback selectedImageCallback;
    /**
     * Index of the image the chain is rendering. It is set on a worker thread before the GL calls
     * and read by onCollageImageLoaded on the UI thread.
     */
    public int currentImageIndex;
    /**
     * Set while a preview chain runs. A new filter or intensity then only sets restartPreview, and
     * the running chain starts again at index 0 after its current image.
     */
    public boolean previewRunning;
    public boolean restartPreview;
    /**
     * Config applied by the preview chain to every image; written by applyFilterItem.
     */
    public String currentFilterConfig;
    /**
     * Square request size in pixels for every Glide load on this screen, taken from PuzzleLayouts
     * for the latest batch size. It stays 0 until loadImages runs with a non-empty list.
     */
    public int imageSize;
    /**
     * Starts true and is set true again on each tool switch. Only a successful save or the removal
     * of the last card clears it. onBackPressed asks whether to save only while it is true.
     */
    public boolean isDirty = true;

    /**
     * Parallel lists: entry i of each belongs to card i. They grow together when photos are added,
     * move together on onToTop and shrink together when a card is removed.
     */
    public List<String> imagePaths = new ArrayList<>();
    public List<String> originalPaths = new ArrayList<>();
    public List<String> filterConfigs = new ArrayList<>();
    /**
     * 1.0 until the filter panel reports a new value; each GL render reads it when it runs.
     */
    public float filterIntensity = 1.0F;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: views are bound before setupToolbar uses toolbar and toolsView, and the
        // transition and loading dialog exist before init installs callbacks that use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_style);
        bindViews();
        setupToolbar();
        transition = createBoundsTransition();
        loadingDialog = new LoadingDialog(this);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_free_style, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The event counts as consumed for any item id, including ones not handled here.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_save) {
            saveAndShare();
        }
        return true;
    }

    @Override
    public void setBlurAmount(float amount) {

    }

    @Override
    public void onFilterAlphaChanged(float intensity) {
        // Stored before the restart, since each render step reads filterIntensity only when it
        // starts, so steps still to run pick up the new value.
        filterIntensity = intensity;
        progressBar.setVisibility(View.VISIBLE);
        startPreviewChain();
    }

    @Override
    public void onOverlaySelected() {
        logToolEvent("tool_overlay", "Tool Overlay");
        // A repeat tap on the open tool does nothing; otherwise the panel is swapped in and the
        // tool area slides into view.
        if (toolType != FrameCategory.OVERLAY_TYPE) {
            isDirty = true;
            syncToolType();
            showFragment(overlayFragment);
            applyToolsConstraints();
        }
    }

    @Override
    public void onOverlayPicked(Overlay overlay, float opacity) {
        // Opacity runs 0..1; 0.5 gives (int) 127.5 = 127. The alpha is set before the image loads,
        // so the overlay appears at that opacity.
        overlayImage.setImageAlpha((int) (opacity * 255));
        if (PhotoFiles.isOverlayDownloaded(this, overlay)) {
            showOverlayImage(overlay);
        } else {
            // Not stored yet: download first. onCompleted shows the overlay and tells the panel to
            // refresh that item. On failure a toast appears only when the request was interrupted,
            // then the dialog resets.
            PhotoFiles.downloadOverlay(this, overlay, new DownloadListener() {
                @Override
                public void onStart() {
                    loadingDialog.show();
                    loadingDialog.setThumbnail(overlay.getThumb());
                    loadingDialog.startAnimation();
                }

                @Override
                public void onCompleted() {
                    loadingDialog.hide();
                    // load image into imageview
                    showOverlayImage(overlay);

                    overlayFragment.refreshOverlay(overlay);
                }

                @Override
                public void onFailed(boolean requestInterrupted, String error) {
                    if (requestInterrupted) {
                        Toast.makeText(FreeStyleActivity.this, R.string.msg_download_error, Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.reset();
                }

                @Override
                public void onProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }
            });
        }
    }

    @Override
    public void onBackgroundSelected() {
        logToolEvent("tool_background", "Tool Background");
        if (toolType != FrameCategory.BACKGROUND_TYPE) {
            isDirty = true;
            syncToolType();
            showFragment(backgroundFragment);
            applyToolsConstraints();
        }
    }

    public void onBackgroundColorChanged(String hexColor) {
        setCollageBackgroundColor(hexColor);
    }

    @Override
    public void onColorPickerClicked() {
        ColorPickerDialogBuilder.with(this)
                .setTitle(R.string.choose_color)
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.ok, (dialog, selectedColor, allColors) -> setBackgroundColorFromPicker(dialog, selectedColor, allColors))
                .setNegativeButton(R.string.cancel, (dialog, which) -> cancelBackgroundColorPicker(dialog, which))
                .build()
                .show();
    }

    private void setBackgroundColorFromPicker(DialogInterface dialog, int selectedColor, Integer[] allColors) {
        // Keeps only the RGB bits, so alpha is dropped: 0x803366CC becomes "#3366CC", which
        // Color.parseColor reads as fully opaque.
        setCollageBackgroundColor(String.format("#%06X", (0xFFFFFF & selectedColor)));
    }

    public static void cancelBackgroundColorPicker(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    @Override
    public void onBackgroundSelected(Background background) {
        if (PhotoFiles.isBackgroundDownloaded(this, background)) {
            // A stored background is decoded straight from its file and handed to Glide; otherwise
            // it is downloaded first.
            applyBackgroundDrawable(Drawable.createFromPath(PhotoFiles.getBackgroundPath(this, background)));
        } else {
            PhotoFiles.downloadBackground(this, background, new DownloadListener() {
                @Override
                public void onStart() {
                    loadingDialog.show();
                    loadingDialog.setThumbnail(background.getThumb());
                    loadingDialog.startAnimation();
                }

                @Override
                public void onCompleted() {
                    loadingDialog.hide();
                    final Drawable drawable = Drawable.createFromPath(PhotoFiles.getBackgroundPath(FreeStyleActivity.this, background));
                    applyBackgroundDrawable(drawable);

                    // After a download the panel is told to mark this background as selected.
                    backgroundFragment.selectBackground(background);
                }


                @Override
                public void onFailed(boolean requestInterrupted, String error) {
                    if (requestInterrupted) {
                        Toast.makeText(FreeStyleActivity.this, R.string.msg_download_error, Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.reset();
                }

                @Override
                public void onProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }
            });
        }
    }

    @Override
    public void onRatioReset() {
        // Restores the container to the full canvas size read at the last layout pass.
        ViewGroup.LayoutParams layoutParams = collageContainer.getLayoutParams();
        layoutParams.width = (int) canvasWidth;
        layoutParams.height = (int) canvasHeight;
        collageContainer.setLayoutParams(layoutParams);
    }

    @Override
    public void onEffect() {
        // Sends the source path, not the displayed one, so the effect starts from the image
        // without a filter applied; the result comes back under request code 1001.
        int selectedPosition = collageView.getSelectedPosition();
        if (selectedPosition >= 0 && selectedPosition < originalPaths.size()) {
            Intent intent = new Intent(this, EffectActivity.class);
            intent.putExtra("image_path", originalPaths.get(selectedPosition));
            startActivityForResult(intent, 1001);
        } else {
            Toast.makeText(this, R.string.msg_effect_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onOverlayOpacityProgressChanged(int alpha) {
        // Progress runs 0..100 and the integer math multiplies first: 40 gives 40 * 255 / 100 =
        // 102, and 100 gives 255.
        overlayImage.setImageAlpha(alpha * 255 / 100);
    }

    @Override
    public void onOverlayDismissed() {
        // Alpha 0 hides the overlay while its drawable stays in the view.
        overlayImage.setImageAlpha(0);
    }

    @Override
    public void onStickerSelected() {
        logToolEvent("tool_sticker", "Tool Sticker");
        if (toolType != FrameCategory.STICKER_TYPE) {
            isDirty = true;
            syncToolType();
            showFragment(stickerFragment);
            applyToolsConstraints();
        }
    }

    @Override
    public void onRatioSelected(int ratioWidth, int ratioHeight) {
        ViewGroup.LayoutParams layoutParams = collageContainer.getLayoutParams();
        // Fits the ratio inside the canvas: a ratio at least as wide as the canvas fills the
        // width, otherwise the height. Canvas 1000x1500 (0.667) with 16:9: 1.778 >= 0.667, so
        // width 1000 and height 1000 * 9 / 16 = 562.5, cast to 562. With 1:2 (0.5 < 0.667): height
        // 1500 and width 1500 * 1 / 2 = 750.
        float ratio = (float) ratioWidth / ratioHeight;
        float canvasRatio = canvasWidth / canvasHeight;
        if (ratio >= canvasRatio) {
            layoutParams.width = (int) canvasWidth;
            layoutParams.height = (int) (canvasWidth * ratioHeight / ratioWidth);
        } else {
            layoutParams.height = (int) canvasHeight;
            layoutParams.width = (int) (canvasHeight * ratioWidth / ratioHeight);
        }
        collageContainer.setLayoutParams(layoutParams);
    }

    public final void syncToolType() {
        // Takes the type the tools view reports as selected and shows its display name in the
        // detail bar.
        toolType = toolsView.getType();
        detailBar.setTitle(toolType.getDisplayName(this));
    }

    /**
     * Moves the selected entry of the three path lists to the end of each list, matching
     * the card order after onToTop. An out-of-range or negative selection changes nothing.
     */
    public final void moveSelectedToEnd() {
        int selectedPosition = collageView.getSelectedPosition();
        if (selectedPosition >= 0 && selectedPosition < imagePaths.size()) {
            // With [a, b, c] and card 0 selected, each list becomes [b, c, a]. A selection of -1
            // or beyond the list leaves all three unchanged.
            String imagePath = imagePaths.get(selectedPosition);
            imagePaths.remove(selectedPosition);
            imagePaths.add(imagePath);

            String originPath = originalPaths.get(selectedPosition);
            originalPaths.remove(selectedPosition);
            originalPaths.add(originPath);

            filterConfigs.add(filterConfigs.remove(selectedPosition));
        }
    }

    public final void replaceImagePath(String replaceImagePath) {
        // Only the displayed path changes; the source path and filter config of the slot are
        // updated by their own calls. A negative or out-of-range selection is ignored.
        int selectedPosition = collageView.getSelectedPosition();
        if (selectedPosition >= 0 && selectedPosition < imagePaths.size()) {
            imagePaths.remove(selectedPosition);
            imagePaths.add(selectedPosition, replaceImagePath);
        }
    }

    public final void replaceOriginalPath(String replaceImagePath) {
        int selectedPosition = collageView.getSelectedPosition();
        if (selectedPosition >= 0 && selectedPosition < originalPaths.size()) {
            originalPaths.remove(selectedPosition);
            originalPaths.add(selectedPosition, replaceImagePath);
        }
    }

    public final void replaceFilterConfig(String filterConfig) {
        // Called with the config key an effect returns, so the slot's config names the effect now
        // shown on that card; the list length stays the same.
        int selectedPosition = collageView.getSelectedPosition();
        filterConfigs.remove(selectedPosition);
        filterConfigs.add(selectedPosition, filterConfig);
    }

    public final void addImagePaths(List<Image> images) {
        // Appends in picker order, so new entries follow existing ones and line up with the cards
        // loadImages adds after them.
        for (int i = 0; i < images.size(); i++) {
            imagePaths.add(images.get(i).path);
        }
    }

    public final void addFilterPlaceholders(List<Image> images) {
        // One empty config per new image keeps filterConfigs the same length as the two path
        // lists.
        for (int i = 0; i < images.size(); i++) {
            filterConfigs.add("");
        }
    }

    public final void addOriginalPaths(List<Image> images) {
        for (int i = 0; i < images.size(); i++) {
            originalPaths.add(images.get(i).path);
        }
    }

    public final void setupToolbar() {
        // The toolbar must be bound before it becomes the action bar; the up arrow then reaches
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolsView.setOnFreeStyleToolsClickListener(this);
    }

    public final void showFragment(EditorFragment fragment) {
        // Replaces whatever panel is in tools_container. The same fragment instances are reused
        // across switches, except text panels, which are created per sticker. commit() schedules
        // the change rather than running it at once.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(
                R.id.tools_container,
                fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onRightClick() {
        // Closes any panel and clears both the card and the sticker selection; onLeftClick does
        // exactly the same.
        toolType = FrameCategory.UNKNOWN;
        hideToolsLayout();
        collageView.clearSelection();
        stickerView.unselectSticker();
    }

    @Override
    public void onLeftClick() {
        onRightClick();
    }

    @Override
    public void onBorderColorButtonClicked() {
        ColorPickerDialogBuilder.with(this)
                .setTitle(R.string.choose_color)
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.ok, (dialog, selectedColor, allColors) -> setBorderColorFromPicker(dialog, selectedColor, allColors))
                .setNegativeButton(R.string.cancel, (dialog, which) -> cancelBorderColorPicker(dialog, which))
                .build()
                .show();
    }

    private void setBorderColorFromPicker(DialogInterface dialog, int selectedColor, Integer[] allColors) {
        // Same RGB-only formatting as the background picker, applied to the card borders.
        String hexColor = String.format("#%06X", (0xFFFFFF & selectedColor));
        collageView.setCardBorderColor(hexColor);
    }

    public static void cancelBorderColorPicker(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    public final void setCollageBackgroundColor(String hexColor) {
        // The image is cleared first, otherwise a background drawable set earlier would cover the
        // colour.
        backgroundImage.setImageBitmap(null);
        backgroundImage.setBackgroundColor(Color.parseColor(hexColor));
    }

    @Override
    public void onZoomIn() {

    }

    @Override
    public void onColorSelected(String hexColor) {
        // The background panel's swatches report under the same name as the border panel's.
        if (toolType == FrameCategory.BACKGROUND_TYPE) {
            onBackgroundColorChanged(hexColor);
            return;
        }
        collageView.setCardBorderColor(hexColor);
    }

    @Override
    public void onBorderWidthChanged(int borderWidth) {
        collageView.setCardBorderWidth(borderWidth);
    }

    @Override
    public void onZoomOut() {

    }

    @Override
    public void onToTop() {
        // The lists are reordered first, using the selected index as it stands before the collage
        // moves the card to the front.
        moveSelectedToEnd();
        collageView.bringSelectedToFront();
        collageView.requestLayout();
    }

    @Override
    public void onRotate() {
        collageView.rotateSelected();
    }

    @Override
    public void onFilterClicked(FilterAdapter adapter, FilterItem model, int position, View itemView) {
        selectFilter(model, position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_IMAGES) {
            // A cancelled pick frees the add-more tool too.
            toolType = FrameCategory.UNKNOWN;
        }
        if (requestCode == REQUEST_ADD_IMAGES && resultCode == RESULT_OK && data != null) {
            // Entries are appended to all three lists before the cards load, so each new card's
            // index matches its entries.
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");
            addImagePaths(images);
            addOriginalPaths(images);
            addFilterPlaceholders(images);
            loadImages(images);
            collageView.requestLayout();
            toolType = FrameCategory.UNKNOWN;
        } else if (requestCode == REQUEST_BACKGROUND_IMAGE && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");
            // The blocking Glide load runs on a worker thread; the drawable is then applied on the
            // UI thread.
            new Thread(() -> loadPickedBackgroundDrawable(images)).start();
            toolType = FrameCategory.UNKNOWN;
        } else if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");
            // Only the first picked image is used. Both paths switch to it while the slot's filter
            // config stays, so the new photo is rendered with that config.
            replaceImagePath(images.get(0).path);
            replaceOriginalPath(images.get(0).path);
            new Thread(() -> loadReplacementFilterImage(images)).start();
        } else if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            // The effect screen returns the rendered file and its config key; the key replaces the
            // slot's config, and the file is shown as it is, without a GL pass.
            String filterPath = data.getStringExtra("effect_file");
            String configKey = data.getStringExtra("config_key");

            replaceFilterConfig(configKey);
            applyEffectImage(filterPath);
        } else if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            // The cropped file becomes the source path and is rendered with the slot's current
            // filter config; imagePaths keeps the path it held before the crop.
            String fileCropPath = data.getStringExtra("crop_file_path");
            replaceOriginalPath(fileCropPath);
            applyCroppedImage(fileCropPath);
        }
    }

    @Override
    public void onFilterSelected() {
        logToolEvent("tool_filter", "Tool Filter All");
        if (toolType != FrameCategory.FILTER_TYPE) {
            isDirty = true;
            syncToolType();
            showFragment(filterFragment);
            applyToolsConstraints();
        }
    }

    @Override
    public void onOriginalBackgroundClicked() {

    }

    /**
     * One filter is applied to every image. The list is cleared and refilled with one entry per
     * imagePaths entry, then previews are re-rendered from index 0. The config is either the
     * item's own config string or FilterConstants.FILTER_PREFIX followed by the bitmap name.
     */
    public final void applyFilterItem(FilterItem model) {
        if (TextUtils.isEmpty(model.getNameBitmap())) {
            currentFilterConfig = model.getConfig();
        } else {
            currentFilterConfig = FilterConstants.FILTER_PREFIX + model.getNameBitmap();
        }
        filterConfigs.clear();
        for (int i = 0; i < imagePaths.size(); i++) {
            filterConfigs.add(currentFilterConfig);
        }

        progressBar.setVisibility(View.VISIBLE);
        startPreviewChain();
    }

    /**
     * Starts the filter preview chain at index 0. A chain already running is only told to start
     * again there, since its steps share currentImageIndex and the GL surface.
     */
    public final void startPreviewChain() {
        if (previewRunning) {
            restartPreview = true;
        } else {
            previewRunning = true;
            loadPreviewAt(0);
        }
    }

    @Override
    public void onAddMoreSelected() {
        logToolEvent("tool_add_more", "Tool Add More");
        if (toolType != FrameCategory.ADD_MORE_TYPE) {
            isDirty = true;
            // Nine cards is the cap, and the picker limit is what is left: with 6 cards it is 9 -
            // 6 = 3.
            if (collageView.getCount() == 9) {
                Toast.makeText(this, R.string.msg_image_limit, Toast.LENGTH_SHORT).show();
            } else {
                // Set before launching, so a repeat tap is ignored until onActivityResult resets
                // it.
                toolType = toolsView.getType();
                Intent intent = new Intent(this, AlbumSelectActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("limit", 9 - collageView.getCount());
                startActivityForResult(intent, REQUEST_ADD_IMAGES);
            }
        }
    }

    @Override
    public void onRatioSelected() {
        logToolEvent("tool_ratio", "Tool Ratio");
        if (toolType != FrameCategory.RATIO_TYPE) {
            isDirty = true;
            syncToolType();
            showFragment(ratioFragment);
            applyToolsConstraints();
        }
    }

    @Override
    public void onBorderSelected() {
        logToolEvent("tool_border", "Tool Border");
        if (toolType != FrameCategory.BORDER_TYPE) {
            isDirty = true;
            syncToolType();
            showFragment(borderFragment);
            applyToolsConstraints();
        }
    }

    @Override
    public void onCrop() {
        // Crops the displayed path, while onEffect sends the source path; the result returns under
        // request code 1000.
        int selectedPosition = collageView.getSelectedPosition();
        if (selectedPosition >= 0 && selectedPosition < imagePaths.size()) {
            Intent intent = new Intent(this, CropImageActivity.class);
            intent.putExtra("image_path", imagePaths.get(selectedPosition));
            startActivityForResult(intent, 1000);
        } else {
            Toast.makeText(this, R.string.msg_crop_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFlipHor() {
        collageView.flipSelectedHorizontally();
    }

    @Override
    public void onFlipVer() {
        collageView.flipSelectedVertically();
    }

    @Override
    public void onChangePhoto() {
        // The result returns as REQUEST_PICK_IMAGE, and only its first image is used.
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    public final void loadImages(List<Image> images) {
        // An empty list does nothing, leaving positions and imageSize as they were. Both values
        // depend only on this batch's count, so photos added later are placed as a layout of their
        // own batch.
        if (images.size() > 0) {
            positions = PuzzleLayouts.buildLayoutPositions(images.size());
            imageSize = PuzzleLayouts.getItemSize(this, images.size());
            new Thread(() -> loadCollageImages(images)).start();
        }
    }

    private void loadCollageImages(List<Image> images) {
        // Runs on a worker thread, because Glide's submit().get() blocks until the bitmap is
        // ready. Memory and disk caching are off for these loads. A failed load yields a null
        // bitmap, which is still passed on for its card.
        for (int i = 0; i < images.size(); i++) {
            Bitmap bitmap;
            try {
                bitmap = Glide.with(this)
                        .asBitmap()
                        .load(images.get(i).path)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                        .submit(imageSize, imageSize)
                        .get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                bitmap = null;
            }

            // Copies into effectively final locals for the lambda; each card is then added on the
            // UI thread in list order.
            Bitmap cardBitmap = bitmap;
            int cardIndex = i;
            runOnUiThread(() -> addCollageImage(cardBitmap, cardIndex, images));
        }
    }

    private void addCollageImage(Bitmap cardBitmap, int i, List<Image> images) {
        collageView.addLocatedBitmapCard(cardBitmap,
                positions.get(i).first,
                positions.get(i).second);
        // Layout is requested once, after the last card of the batch.
        if (i == images.size() - 1) {
            collageView.requestLayout();
        }
    }

    public final void loadPreviewAt(int index) {
        // Each step starts a new thread for the blocking load; the GL render then calls
        // filterApplyCallback, which posts the next step to the UI thread.
        new Thread(() -> loadEffectPreview(index)).start();
    }

    private void loadEffectPreview(int index) {
        try {
            // Renders from originalPaths, so every filter starts from the source image, or from
            // the cropped file once a crop was applied, never from an earlier filtered result. The
            // surface gets image, config and intensity before the result is requested.
            Bitmap bitmap = Glide.with(this)
                    .asBitmap()
                    .load(originalPaths.get(index))
                    .submit(imageSize, imageSize)
                    .get();
            // Stored before the render so onCollageImageLoaded knows which card the result belongs
            // to.
            currentImageIndex = index;
            glSurface.setImageBitmap(bitmap);
            glSurface.setFilterWithConfig(currentFilterConfig);
            glSurface.setFilterIntensity(filterIntensity);
            glSurface.getResultBitmap(filterApplyCallback);
        } catch (InterruptedException | ExecutionException | IndexOutOfBoundsException e) {
            // A card removed since the chain started (or none left) ends it at the next step.
            e.printStackTrace();
            // The chain goes on without this image, so the later ones are still filtered.
            currentImageIndex = index;
            runOnUiThread(() -> onCollageImageLoaded(null));
        }
    }

    @Override
    public void onStickerSelected(StickerIcon stickerIcon) {
        // Asset stickers and stickers already stored are added at once; others are downloaded and
        // added when the download completes.
        if (stickerIcon.isFromAssets() || PhotoFiles.isStickerDownloaded(this, stickerIcon)) {
            addStickerToCanvas(stickerIcon);
        } else {
            PhotoFiles.downloadSticker(this, stickerIcon, new DownloadListener() {
                @Override
                public void onStart() {
                    loadingDialog.show();
                    loadingDialog.setThumbnail(stickerIcon.getThumb());
                    loadingDialog.startAnimation();
                }

                @Override
                public void onCompleted() {
                    loadingDialog.hide();
                    addStickerToCanvas(stickerIcon);
                }


                @Override
                public void onFailed(boolean requestInterrupted, String error) {
                    if (requestInterrupted) {
                        Toast.makeText(FreeStyleActivity.this, R.string.msg_download_error, Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.reset();
                }

                @Override
                public void onProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }
            });
        }
    }

    @Override
    public void onTextSelected() {
        logToolEvent("tool_text", "Tool Text");
        if (toolType != FrameCategory.TEXT_TYPE) {
            isDirty = true;
            syncToolType();

            // Each opening of the text tool creates a new default sticker, builds the panel around
            // it, and only then adds the sticker to the view.
            TextSticker sticker = createTextSticker();
            textFragment = TextFragment.newInstance(new TextInfo(sticker));
            showFragment(textFragment);
            applyToolsConstraints();
            stickerView.addSticker(sticker);
        }
    }

    @Override
    public void onTextBackgroundClicked() {
        // instanceof is false for null, so with no sticker selected this returns too.
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        ColorPickerDialogBuilder.with(this)
                .setTitle(R.string.choose_color)
                .initialColor(currentSticker.getBackgroundColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.ok, (dialog, selectedColor, allColors) -> applyStickerBackgroundColor(currentSticker, dialog, selectedColor, allColors))
                .setNegativeButton(R.string.cancel, (dialog, which) -> ignoreDialog(dialog, which))
                .build()
                .show();
    }

    @Override
    public void onTextColorClicked() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        if (currentSticker == null) {
            return;
        }
        ColorPickerDialogBuilder.with(this)
                .setTitle(R.string.choose_color)
                .initialColor(currentSticker.getTextColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.ok, (dialog, selectedColor, allColors) -> applyStickerTextColor(currentSticker, dialog, selectedColor, allColors))
                .setNegativeButton(R.string.cancel, (dialog, which) -> ignoreTextColorDialog(dialog, which))
                .build()
                .show();
    }

    @Override
    public void onFontClicked() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        // Fonts are read from the assets the first time the font dialog opens.
        if (!fontsLoaded) {
            loadFonts();
            fontsLoaded = true;
        }

        FontPickerDialog dialog = new FontPickerDialog(FreeStyleActivity.this);
        dialog.setTitle(R.string.choose_font);
        // Tapping a font in the list only reaches onTypefacePreview; OK applies the dialog's
        // selected typeface to the sticker captured when the dialog opened.
        dialog.setFonts(fontNames, fontTypefaces).setOnFontSelectedListener(typeface -> onTypefacePreview(typeface))
                .setNegativeButton(R.string.cancel, (d, which) -> ignoreTypefaceDialog(d, which))
                .setPositiveButton(R.string.ok, (d, which) -> applyStickerFont(dialog, currentSticker, d, which));
        dialog.create().show();
    }

    private void applyStickerTextColor(TextSticker sticker, DialogInterface dialog, int selectedColor, Integer[] allColors) {
        sticker.setTextColor(selectedColor);
        stickerView.invalidate();
        // The text panel is told the new colour so its controls match the sticker.
        textFragment.setTextColor(selectedColor);
    }

    public static void onTypefacePreview(Typeface typeface) {
    }


    private void applyStickerBackgroundColor(TextSticker sticker, DialogInterface dialog, int selectedColor, Integer[] allColors) {
        sticker.setBackgroundColor(selectedColor);
        stickerView.invalidate();
        // update color in text panel
        textFragment.setBackgroundColor(selectedColor);
    }

    private void applyStickerFont(FontPickerDialog fontDialog, TextSticker sticker, DialogInterface d, int which) {
        Typeface typeface = fontDialog.getSelectedTypeface();
        // With no font chosen the dialog returns null and the sticker keeps its typeface.
        if (typeface == null) {
            return;
        }
        sticker.setTypeface(typeface);
        stickerView.invalidate();
    }

    public static void ignoreDialog(DialogInterface dialog, int which) {
    }

    public static void ignoreTextColorDialog(DialogInterface dialog, int which) {
    }

    public static void ignoreTypefaceDialog(DialogInterface d, int which) {

    }

    public final void addStickerToCanvas(StickerIcon sticker) {
        // Asset stickers are read from the asset path in getFull(), and try-with-resources closes
        // the stream; a read failure adds nothing. Downloaded stickers load from their stored
        // file.
        DrawableSticker drawableSticker;
        if (sticker.isFromAssets()) {
            drawableSticker = null;
            try (InputStream stream = getAssets().open(sticker.getFull())) {
                Drawable drawable = Drawable.createFromStream(stream, null);
                drawableSticker = new DrawableSticker(drawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            drawableSticker = new DrawableSticker(Drawable.createFromPath(PhotoFiles.getStickerPath(this, sticker)));
        }
        if (drawableSticker != null) {
            this.stickerView.addSticker(drawableSticker);
        }
    }

    public final void applyCroppedImage(String path) {
        // An empty path shows the crop error; otherwise the file is rendered off the UI thread.
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, R.string.msg_crop_error, Toast.LENGTH_SHORT).show();
        } else {
            new Thread(() -> loadFilterPreview(path)).start();
        }
    }

    private void loadFilterPreview(String imagePath) {
        // Loads the cropped file, then renders it with the selected slot's filter config and the
        // current intensity; selectedImageCallback hands the result to the selected card. With no
        // card selected when the load ends, nothing is rendered.
        try {
            previewBitmap = Glide.with(this)
                    .asBitmap()
                    .load(imagePath)
                    .submit(imageSize, imageSize)
                    .get();
            int selectedPosition = collageView.getSelectedPosition();
            if (selectedPosition >= 0 && selectedPosition < filterConfigs.size()) {
                glSurface.setImageBitmap(previewBitmap);
                glSurface.setFilterWithConfig(filterConfigs.get(selectedPosition));
                glSurface.setFilterIntensity(filterIntensity);
                glSurface.getResultBitmap(selectedImageCallback);
            }
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(this, R.string.msg_crop_error, Toast.LENGTH_SHORT).show());
        }
    }

    private void loadReplacementFilterImage(List<Image> images) {
        // Same render path as a crop, for a photo picked to replace the selected card; a failed
        // load is only logged.
        try {
            previewBitmap = Glide.with(this)
                    .asBitmap()
                    .load(images.get(0).path)
                    .submit(imageSize, imageSize)
                    .get();
            int selectedPosition = collageView.getSelectedPosition();
            if (selectedPosition >= 0 && selectedPosition < filterConfigs.size()) {
                glSurface.setImageBitmap(previewBitmap);
                glSurface.setFilterWithConfig(filterConfigs.get(selectedPosition));
                glSurface.setFilterIntensity(filterIntensity);
                glSurface.getResultBitmap(selectedImageCallback);
            }
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    public final void initStickerView() {
        // Installs the four handles drawn on a selected sticker: delete, zoom, flip and edit, each
        // bound to its own icon event.
        Drawable drawableDelete = ContextCompat.getDrawable(this,
                com.xiaopo.flying.sticker.R.drawable.ic_close_black_24dp);
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(drawableDelete, 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        Drawable drawableBottomRight = ContextCompat.getDrawable(this,
                com.xiaopo.flying.sticker.R.drawable.ic_image_aspect_ratio_black_24dp);
        BitmapStickerIcon bottomRightIcon = new BitmapStickerIcon(drawableBottomRight, 3);
        bottomRightIcon.setIconEvent(new com.xiaopo.flying.sticker.ZoomIconEvent());

        Drawable drawableFlip = ContextCompat.getDrawable(this,
                com.xiaopo.flying.sticker.R.drawable.ic_flip_black_24dp);
        BitmapStickerIcon flipIcon = new BitmapStickerIcon(drawableFlip, 1);
        flipIcon.setIconEvent(new FlipIconEvent());

        Drawable drawableEdit = ContextCompat.getDrawable(this,
                R.drawable.ic_sticker_edit);
        BitmapStickerIcon editIcon = new BitmapStickerIcon(drawableEdit, 2);
        // The edit handle acts on release: a text sticker gets a new text panel built from it, and
        // a drawable sticker reopens the sticker panel.
        editIcon.setIconEvent(new StickerIconEvent() {
            @Override
            public void onActionDown(StickerView stickerView, MotionEvent motionEvent) {

            }

            @Override
            public void onActionUp(StickerView stickerView, MotionEvent motionEvent) {
                Sticker sticker = stickerView.getCurrentSticker();
                if (sticker instanceof TextSticker) {
                    toolType = FrameCategory.TEXT_TYPE;
                    detailBar.setTitle(toolType.getDisplayName(FreeStyleActivity.this));
                    textFragment = TextFragment.newInstance(new TextInfo((TextSticker) sticker));
                    showFragment(textFragment);
                    applyToolsConstraints();
                    stickerView.setSelected(true);


                } else if (stickerView.getCurrentSticker() instanceof DrawableSticker) {
                    toolType = FrameCategory.STICKER_TYPE;
                    detailBar.setTitle(toolType.getDisplayName(FreeStyleActivity.this));
                    showFragment(stickerFragment);
                    applyToolsConstraints();
                    stickerView.setSelected(true);
                }
            }

            @Override
            public void onActionMove(StickerView stickerView, MotionEvent motionEvent) {

            }
        });

        stickerView.setIcons(Arrays.asList(deleteIcon, bottomRightIcon, flipIcon, editIcon));
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.setDispatchToChild(false);

        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                if (toolType == FrameCategory.STICKER_TYPE || toolType == FrameCategory.TEXT_TYPE) {
                    onBackPressed();
                }
            }

            @Override
            public void onStickerTouchOutside() {
                // Only the sticker panel closes on an outside touch; the text panel stays open.
                if (toolType == FrameCategory.STICKER_TYPE) {
                    onBackPressed();
                }
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                // A double-tapped drawable sticker only sets toolType, with no panel change; a
                // text sticker opens a new text panel and clears the card selection.
                if (sticker instanceof DrawableSticker) {
                    toolType = FrameCategory.STICKER_TYPE;
                } else if (sticker instanceof TextSticker) {
                    toolType = FrameCategory.TEXT_TYPE;
                    detailBar.setTitle(toolType.getDisplayName(FreeStyleActivity.this));
                    textFragment = TextFragment.newInstance(new TextInfo((TextSticker) sticker));
                    showFragment(textFragment);
                    collageView.clearSelection();
                    applyToolsConstraints();
                }
            }

            @Override
            public void onStickerDragStarted(@NonNull Sticker sticker) {

            }
        });
    }

    @NonNull
    public final TextSticker createTextSticker() {
        // Default text, centred, in the default colour with style flags 0; refresh() applies these
        // settings before the sticker is returned.
        TextSticker sticker = new TextSticker(this);
        sticker.setText(getString(R.string.default_sticker_text));
        sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        sticker.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        sticker.setStyleFlags(0);
        sticker.refresh();
        return sticker;
    }

    public final void applyEffectImage(String path) {
        // An empty path shows the effect error; otherwise the file loads off the UI thread.
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, R.string.msg_effect_error, Toast.LENGTH_SHORT).show();
        } else {
            new Thread(() -> loadEditedImage(path)).start();
        }
    }

    private void loadEditedImage(String imagePath) {
        // The effect output goes to the selected card as it is, through refreshPreview, with no GL
        // pass.
        try {
            previewBitmap = Glide.with(this)
                    .asBitmap()
                    .load(imagePath)
                    .submit(imageSize, imageSize)
                    .get();

            runOnUiThread(() -> refreshPreview());
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(this, R.string.msg_crop_error, Toast.LENGTH_SHORT).show());
        }
    }

    private void loadPickedBackgroundDrawable(List<Image> images) {
        // Loaded at imageSize and applied on the UI thread; a failure is only logged and the
        // background stays as it was.
        try {
            Drawable drawable = Glide.with(this)
                    .asDrawable()
                    .load(images.get(0).path)
                    .submit(imageSize, imageSize)
                    .get();
            runOnUiThread(() -> applyPickedBackgroundDrawable(drawable));
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    private void applyPickedBackgroundDrawable(Drawable drawable) {
        applyBackgroundDrawable(drawable);
    }

    private void refreshPreview() {
        collageView.setSelectedBitmap(previewBitmap);
    }


    @Override
    public void onStrikeThroughClicked() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        // XOR toggles one paint flag and keeps the others: a second tap on strike-through clears
        // it again.
        currentSticker.setFlags(currentSticker.getFlags() ^ Paint.STRIKE_THRU_TEXT_FLAG);
        currentSticker.refresh();
        stickerView.invalidate();
    }

    @Override
    public void onUnderlineClicked() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        currentSticker.setFlags(currentSticker.getFlags() ^ Paint.UNDERLINE_TEXT_FLAG);
        currentSticker.refresh();
        stickerView.invalidate();
    }

    @Override
    public void onAlignmentChanged(Layout.Alignment alignment) {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        currentSticker.setTextAlign(alignment);
        currentSticker.refresh();
        stickerView.invalidate();
    }

    @Override
    public void onTextChanged(String text) {
        // refresh() after setText recomputes the sticker for the new text before the final redraw.
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (!(currentSticker instanceof TextSticker)) {
            return;
        }
        TextSticker sticker = (TextSticker) currentSticker;
        sticker.setText(text);
        stickerView.invalidate();
        sticker.refresh();
        stickerView.invalidate();
    }

    @Override
    public void onAddTextClicked() {
        // Adds one more sticker while the text panel is already showing, so toolType and the
        // layout stay as they are.
        TextSticker sticker = createTextSticker();
        textFragment = TextFragment.newInstance(new TextInfo(sticker));
        showFragment(textFragment);
        stickerView.addSticker(sticker);
    }

    @Override
    public void onItalicClicked() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
        // Italic toggles a typeface style flag, while bold below toggles the fake-bold paint flag
        // instead.
        sticker.setStyleFlags(sticker.getStyleFlags() ^ Typeface.ITALIC);
        sticker.refresh();
        stickerView.invalidate();
    }

    @Override
    public void onBoldClicked() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
        sticker.setFlags(sticker.getFlags() ^ Paint.FAKE_BOLD_TEXT_FLAG);
        sticker.refresh();
        stickerView.invalidate();
    }

    public final void applyBackgroundDrawable(Drawable imageDrawable) {
        // Glide shows the drawable in backgroundImage, in front of any background colour set
        // earlier.
        Glide.with(this).load(imageDrawable).into(backgroundImage);
    }

    public final void showOverlayImage(Overlay overlay) {
        // Download callbacks can arrive after the screen closes, and Glide.with rejects a
        // destroyed activity, so the load is skipped then.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        String path = PhotoFiles.getOverlayPath(this, overlay);
        Glide.with(this)
                .load(path)
                .into(overlayImage);
    }

    /**
     * Logs a tool selection event under the free style category.
     */
    public final void logToolEvent(String action, String label) {
        logItemEvent(action, label, EVENT_CATEGORY);
    }


    @Override
    public void onBackPressed() {
        // No panel open: ask to save when there are changes, else leave. A panel open: Back only
        // closes it.
        if (toolType.isSameType(FrameCategory.UNKNOWN)) {
            if (isDirty) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.save_dialog_title)
                        .setMessage(R.string.save_dialog_message)
                        .setPositiveButton(R.string.save, (dialog, which) -> saveAndExit(dialog, which))
                        .setNegativeButton(R.string.discard, (dialog, which) -> exitWithoutSaving(dialog, which))
                        .setNeutralButton(R.string.cancel, (dialog, which) -> cancelExitDialog(dialog, which));
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                // With nothing to save, temp files are cleared in the background before the normal
                // Back.
                PhotoFiles.clearTempFilesAsync(this);
                super.onBackPressed();
            }
        } else {
            hideToolsLayout();
            // Sticker and text panels also drop the sticker selection so its handles disappear.
            if (toolType.isSameType(FrameCategory.STICKER_TYPE) || toolType.isSameType(FrameCategory.TEXT_TYPE)) {
                stickerView.unselectSticker();
            }
            toolType = FrameCategory.UNKNOWN;
        }
    }

    public static void cancelExitDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void saveAndExit(DialogInterface dialog, int which) {
        // The dialog is dismissed first; the save then runs with the screen still open.
        dialog.dismiss();
        saveAndShare();
    }

    private void exitWithoutSaving(DialogInterface dialog, int which) {
        dialog.dismiss();
        PhotoFiles.clearTempFilesAsync(this);
        finish();

    }

    public final void saveAndShare() {
        // Unselects first so the sticker handles are not drawn into the captured container; 100 is
        // passed as the save quality.
        stickerView.unselectSticker();
        String filePath = PhotoFiles.createNewPhotoPath();
        PhotoFiles.saveViewAsImage(collageContainer, filePath, 100, new LoadCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(FreeStyleActivity.this,
                        getString(R.string.msg_saved_to) + filePath,
                        Toast.LENGTH_SHORT).show();
                try {
                    // The share screen is resolved by class name at run time; if the class is
                    // absent, only the stack trace is logged and the save still counts.
                    Intent intent = new Intent(FreeStyleActivity.this, Class.forName("com.telretor.ghostphoto.ui.share.ShareActivity"));
                    intent.setData(Uri.fromFile(new File(filePath)));
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // After a successful save, Back leaves without the save prompt until another tool
                // is opened.
                isDirty = false;
            }

            @Override
            public void onFailure() {
                Toast.makeText(FreeStyleActivity.this,
                        R.string.msg_save_error,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    public final Transition createBoundsTransition() {
        Transition changeBounds = new ChangeBounds();
        // 300 ms bounds change with tension 1.0, so the panels pull back briefly, then overshoot
        // into place.
        changeBounds.setDuration(300L);
        changeBounds.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        return changeBounds;
    }

    public void showToolsMenu() {
        // Opens the per-card tools panel unless it is already open; called when a card is
        // selected.
        if (!toolType.isSameType(FrameCategory.TOOLS_TYPE)) {
            toolType = FrameCategory.TOOLS_TYPE;
            detailBar.setTitle(toolType.getDisplayName(FreeStyleActivity.this));
            showFragment(toolsFragment);
            applyToolsConstraints();
        }
    }

    public final void applyToolsConstraints() {
        // Moves the toolbar above the top edge (its bottom pinned to the parent top with a 10 px
        // margin), the tools strip below the bottom edge, and bottomLayout up to the parent
        // bottom. The 0 in connect is ConstraintSet.PARENT_ID. The transition starts before
        // applyTo so the move animates.
        constraintSet.clone(rootLayout);
        constraintSet.clear(toolbar.getId(), ConstraintSet.TOP);
        constraintSet.connect(toolbar.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.TOP, 10);
        constraintSet.clear(toolsView.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(toolsView.getId(), ConstraintSet.TOP, 0, ConstraintSet.BOTTOM);
        constraintSet.clear(bottomLayout.getId(), ConstraintSet.TOP);
        constraintSet.connect(bottomLayout.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);

        TransitionManager.beginDelayedTransition(rootLayout, transition);
        constraintSet.applyTo(rootLayout);
    }

    public final void hideToolsLayout() {
        // Reverses applyToolsConstraints: toolbar back at the top, tools strip back at the bottom,
        // and bottomLayout pushed below the screen.
        constraintSet.clone(rootLayout);
        constraintSet.clear(toolbar.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(toolbar.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP);
        constraintSet.clear(toolsView.getId(), ConstraintSet.TOP);
        constraintSet.connect(toolsView.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
        constraintSet.clear(bottomLayout.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(bottomLayout.getId(), ConstraintSet.TOP, 0, ConstraintSet.BOTTOM);

        TransitionManager.beginDelayedTransition(rootLayout, transition);
        constraintSet.applyTo(rootLayout);
    }

    public final void bindViews() {
        // Must run after setContentView, since every lookup searches the inflated layout.
        rootLayout = findViewById(R.id.root_layout);
        toolbar = findViewById(R.id.toolbar);
        canvasContainer = findViewById(R.id.canvas_container);
        collageContainer = findViewById(R.id.collage_container);
        backgroundImage = findViewById(R.id.background_image);
        collageView = findViewById(R.id.collage_view);
        toolsView = findViewById(R.id.free_style_tools);
        bottomLayout = findViewById(R.id.bottom_layout);
        detailBar = findViewById(R.id.bottom_detail_bar);
        overlayImage = findViewById(R.id.overlay_image);
        stickerView = findViewById(R.id.sticker_view);
        glSurface = findViewById(R.id.gl_surface_view);
        progressBar = findViewById(R.id.progress_bar);
    }

    public final void init() {
        Intent intent = getIntent();
        // The starting photos come in the list_image extra; they go into the three lists before
        // loadImages, so card i and entry i match.
        List<Image> images = intent.getParcelableArrayListExtra("list_image");

        addImagePaths(images);
        addOriginalPaths(images);
        addFilterPlaceholders(images);

        loadImages(images);

        // Panels are created once here and reused by showFragment; text panels are created per
        // sticker instead.
        filterFragment = FilterFragment.newInstance();
        ratioFragment = AspectRatioFragment.newInstance();
        overlayFragment = OverlayFragment.newInstance();
        backgroundFragment = BackgroundFragment.newInstance(null);
        stickerFragment = StickerFragment.newInstance();
        borderFragment = FreestyleFragment.newInstance();
        toolsFragment = ToolsFragment.getInstance();

        // Re-reads the canvas size on every layout pass. onRatioSelected and
        // onRatioReset use these values, and they stay 0 until the first layout.
        canvasContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> updateCanvasSize());
        detailBar.setOnBottomDetailBarClickListener(this);
        overlayImage.setImageAlpha(0);

        // The cards start at the border panel's default width, so the panel and the collage agree.
        collageView.setCardBorderWidth(FreestyleFragment.DEFAULT_PROGRESS);
        collageView.setCallback(new CollageCallback() {
            @Override
            public void onCardRemoved(CardView cardView) {
                // When the last card is removed, nothing is left to save, so Back exits without
                // asking. The card's entries leave the three path lists with it.
                int position = collageView.cards.indexOf(cardView);
                // The lists are trimmed at the index the card held, read before removeCard takes
                // it out of cards.
                imagePaths.remove(position);
                originalPaths.remove(position);
                filterConfigs.remove(position);
                collageView.removeCard(cardView);
                hideToolsLayout();
                if (collageView.getCount() == 0) {
                    isDirty = false;
                }
            }

            @Override
            public void onCardSelected(CardView cardView) {
                // The selected card's own bitmap becomes previewBitmap before the per-card tools
                // open.
                previewBitmap = cardView.getBitmap();
                collageView.setCardSelected(cardView);
                showToolsMenu();
            }

            @Override
            public void onCollageTouched() {
                // A touch on empty collage space closes any panel and clears the card selection.
                toolType = FrameCategory.UNKNOWN;
                collageView.clearSelection();
                hideToolsLayout();
            }
        });

        // Lets the native filter library load named images from the app's files directory. A
        // missing or unopenable file yields null. loadImageOK recycles the bitmap once the library
        // hands it back, and any failure there is only logged.
        loadImageCallback = new CGENativeLibrary.LoadImageCallback() {
            @Override
            public Bitmap loadImage(String name, Object arg) {
                Log.i("libCGE_java", "Loading file: " + name);
                File file = new File(getFilesDir(), name);
                if (file.exists()) {
                    FileInputStream is;
                    try {
                        is = new FileInputStream(file);
                    } catch (IOException e) {
                        Log.e("libCGE_java", "Can not open file " + name);
                        return null;
                    }
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return bitmap;
                }
                return null;
            }

            @Override
            public void loadImageOK(Bitmap bmp, Object arg) {
                try {
                    bmp.recycle();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        };

        // Registered with the filter panel and with the library itself, so both load filter images
        // through the same callback.
        filterFragment.setLoadImageCallback(loadImageCallback);
        CGENativeLibrary.setLoadImageCallback(loadImageCallback, null);
        initStickerView();
        initPreviewCallbacks();
    }

    public final void initPreviewCallbacks() {
        // Alpha 0 keeps the GL surface invisible; it only renders filtered bitmaps that come back
        // through the two callbacks.
        glSurface.setAlpha(0.0F);
        glSurface.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);

        // GL results are posted to the UI thread, since the collage is a view and changes to views
        // must run there.
        filterApplyCallback = bitmap -> onPreviewLoadedBitmap(bitmap);
        selectedImageCallback = bitmap -> onPreviewLoaded(bitmap);
    }

    /**
     * A null result leaves its card as it is, and the preview chain goes on.
     */
    private void onPreviewLoadedBitmap(Bitmap bitmap) {
        runOnUiThread(() -> onCollageImageLoaded(bitmap));
    }

    private void onPreviewLoaded(Bitmap bitmap) {
        // A null result leaves the selected card unchanged.
        if (bitmap == null) {
            return;
        }
        previewBitmap = bitmap;
        runOnUiThread(() -> showPreviewBitmap());
    }

    private void showPreviewBitmap() {
        collageView.setSelectedBitmap(previewBitmap);
    }

    /**
     * Second link of the filter preview chain, on the UI thread. The selection moves to
     * currentImageIndex before the bitmap (none for an image that did not load) is handed to the
     * collage. At the last index the chain stops and the progress bar hides; a restart asked for
     * meanwhile begins again at index 0; otherwise the next image is rendered. The images go
     * through the one GL surface strictly one at a time.
     */
    private void onCollageImageLoaded(Bitmap bitmap) {
        collageView.setSelectedPosition(currentImageIndex);
        if (bitmap != null) collageView.setSelectedBitmap(bitmap);
        // The chain ends on the index originalPaths.size() - 1, or past it when cards were removed
        // meanwhile. With 4 images it renders 0, 1, 2 and 3, then stops.
        if (restartPreview) {
            restartPreview = false;
            loadPreviewAt(0);
        } else if (currentImageIndex >= originalPaths.size() - 1) {
            previewRunning = false;
            collageView.clearSelection();
            progressBar.setVisibility(View.GONE);
        } else {
            loadPreviewAt(currentImageIndex + 1);
        }
    }

    private void updateCanvasSize() {
        canvasWidth = canvasContainer.getWidth();
        canvasHeight = canvasContainer.getHeight();
    }

    public final void loadFonts() {
        // Each listed font name must contain a dot, as everything from the last dot on is cut:
        // "Sample.ttf" becomes "Sample" and loads from fonts/Sample.ttf. A null listing leaves
        // both lists empty.
        String[] fontFiles = StickerAssets.listFonts();
        if (fontFiles == null) {
            return;
        }
        String fontName;
        for (String font : fontFiles) {
            fontName = font.substring(0, font.lastIndexOf('.'));
            fontNames.add(fontName);
            fontTypefaces.add(Typeface.createFromAsset(getAssets(), "fonts/" + font));
        }
    }

    @Override
    public void onPickImageClicked() {
        // Picks a photo for the background; the result returns under REQUEST_BACKGROUND_IMAGE, and
        // only its first image is used.
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, REQUEST_BACKGROUND_IMAGE);
    }

    public void selectFilter(FilterItem model, int position) {
        // A filter without a bitmap name is config-only and applies at once. One with a bitmap
        // name is applied once its resource is stored, after a download if needed; on completion
        // the panel marks that position as downloaded.
        if (TextUtils.isEmpty(model.getNameBitmap())) {
            applyFilterItem(model);
        } else {
            if (PhotoFiles.isFilterDownloaded(this, model)) {
                applyFilterItem(model);
            } else {
                PhotoFiles.downloadFilter(this, model, new DownloadListener() {
                    @Override
                    public void onStart() {
                        loadingDialog.show();
                        loadingDialog.setThumbnail(model.getThumbnail());
                        loadingDialog.startAnimation();
                    }

                    @Override
                    public void onCompleted() {
                        loadingDialog.hide();
                        filterFragment.markDownloaded(position);
                        applyFilterItem(model);
                    }

                    @Override
                    public void onFailed(boolean requestInterrupted, String error) {
                        if (requestInterrupted) {
                            Toast.makeText(FreeStyleActivity.this, R.string.msg_download_error, Toast.LENGTH_SHORT).show();
                        }
                        loadingDialog.reset();
                    }

                    @Override
                    public void onProgress(int progress) {
                        loadingDialog.setProgress(progress);
                    }
                });
            }
        }
    }

}
