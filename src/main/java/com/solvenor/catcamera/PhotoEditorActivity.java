/*
 * Photo editor screen. It loads the first picked image on a worker thread into several bitmap
 * copies, shows it in a PhotoView, and stacks a sticker layer, a drawing layer, an overlay image,
 * a background image and a collage of cut-out cards on top. One tool panel is open at a time, and
 * currentTool records which one. Each tool writes pending fields (filterConfig, overlay, transform
 * matrix); applyToolChanges commits them into the saved* fields, while cancelToolChanges
 * re-renders from the saved state through refreshEditor. Saving renders the PhotoView and canvas
 * container into a new file and then opens the share screen.
 */
package com.solvenor.catcamera;

import com.raed.drawingview.brushes.BrushSettings;
import app.frame.ui.FrameCategory;
import collage.CollageCallback;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import app.content.AppPrefs;
import app.content.ContentParser;
import app.content.LoadCallback;
import app.content.PhotoFiles;
import app.content.StickerAssets;
import dialogs.FontPickerDialog;
import dialogs.LoadingDialog;
import app.editor.GalleryFragment;
import app.editor2.BitmapHelper;
import imaging.FilterConstants;
import app.listener.DownloadListener;
import listeners.SimpleSeekBarListener;
import app.ui.panel.BrushFragment;
import app.ui.panel.FilterFragment;
import app.ui.panel.OverlayFragment;
import app.ui.panel.StickerFragment;
import app.ui.panel.TextFragment;
import app.ui.panel.TransformFragment;
import adapter.GalleryAdapter;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipIconEvent;
import com.xiaopo.flying.sticker.StickerIconEvent;
import transform.TransformAction;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.flask.colorpicker.ColorPickerView;
import com.github.chrisbanes.photoview.PhotoView;
import com.raed.drawingview.DrawingView;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.pastephoto.models.StickerCategory;
import com.solvenor.pastephoto.models.StickerIcon;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.frame.BackgroundFragment;
import com.solvenor.pastephoto.models.Background;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.catcamera.freestyle.AspectRatioFragment;
import com.solvenor.catcamera.photoeditor.TextInfo;
import com.solvenor.catcamera.widget.BottomDetailBar;
import com.solvenor.catcamera.widget.PhotoEditorToolsView;
import com.prineto.android.collageviews.CardView;
import com.prineto.android.collageviews.CollageView;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.ImageGLSurfaceView;

/**
 * Implements the callback interface of every tool panel, so each panel calls back into the methods
 * below. All editor state lives in public fields that these callbacks share.
 */
public class PhotoEditorActivity extends BaseActivity implements
        PhotoEditorToolsView.PhotoEditorToolsListener,
        BrushFragment.BrushListener,
        TextFragment.TextListener,
        OverlayFragment.OverlayListener,
        FilterFragment.FilterListener,
        TransformFragment.TransformListener,
        StickerFragment.StickerListener,
        BackgroundFragment.BackgroundListener,
        AspectRatioFragment.RatioListener,
        GalleryAdapter.Listener,
        GalleryFragment.BackClickListener {

    /**
     * Category passed with every tool event that logToolEvent reports.
     */
    public static final String EVENT_CATEGORY = "photo_editor_event";

    /**
     * Request code for picking a background photo from the album; the cropper uses request code
     * 1000 in openCropper.
     */
    public static final int REQUEST_PICK_IMAGE = 1010;

    /**
     * Preview container size, captured once by measureContainer on the first layout pass. It stays
     * 0 until then, and fitPreviewSize and fitPhotoToContainer divide by containerHeight.
     */
    public int containerWidth;
    public int containerHeight;
    /**
     * Aspect ratio chosen in the ratio panel, 1:1 by default; it is used for the canvas only while
     * fitToScreen is false.
     */
    public int previewRatioWidth = 1;
    public int previewRatioHeight = 1;
    /**
     * True sizes the canvas to the photo and hides the toolbar panel; false sizes it to the chosen
     * ratio and lets the PhotoView take touches.
     */
    public boolean fitToScreen = true;
    /**
     * Last value PhotoView reported through its scale listener; onEditorRefreshed passes it back
     * to setScale when not fitting to screen.
     */
    public float zoomScale = 1;
    /**
     * Pending-edit flag for the open tool. openTool clears it, the brush sets it on each stroke,
     * and setHasEditsFor recomputes it for the overlay, filter and transform tools.
     */
    public boolean hasEdits;
    /**
     * Null while no tool panel is open; onBackPressed, applyToolChanges and cancelToolChanges all
     * branch on it.
     */
    public FrameCategory currentTool;
    /**
     * Set once renderBitmaps has filled filterThumbnails, so the thumbnails are rendered only
     * once.
     */
    public boolean filterThumbsLoaded;
    /**
     * Pending filter strength in the range 0 to 1, committed to savedFilterIntensity by
     * saveFilterState.
     */
    public float filterIntensity;
    public float savedFilterIntensity;
    public boolean fontsLoaded;
    public List<Bitmap> filterThumbnails = new ArrayList<Bitmap>();
    /**
     * Set by initGlView once the GL surface exists; before that, setupEditor defers configuring
     * the GL view and layoutPhoto skips handing it the photo.
     */
    public boolean glReady = false;
    //BRUSH
    public BrushFragment brushFragment;
    //OVERLAY
    public OverlayFragment overlayFragment;
    /**
     * Committed overlay state written by saveOverlayState; refreshEditor and cancelToolChanges
     * restore the view and the pending fields from it.
     */
    public boolean savedOverlayShown;
    public float savedOverlayAlpha;
    public Overlay savedOverlay;
    /**
     * Pending overlay state set by applyOverlay and onOverlayOpacityProgressChanged;
     * hasOverlayChanges compares it with the saved fields.
     */
    public boolean overlayApplied;
    public float overlayAlpha;
    public Overlay overlay;
    /**
     * Transform state. transformChanged marks a crop, and the two matrices are compared by
     * hasTransformChanges; onTransform resets all three each time the tool opens.
     */
    public boolean transformChanged;
    public Matrix transformMatrix;
    public Matrix savedTransformMatrix;
    /**
     * Copy of the selected collage card taken on selection. The adjust sliders filter this copy,
     * not the card's current bitmap, so repeated slider moves do not compound.
     */
    public Bitmap selectedCardBitmap;
    /**
     * Pending and committed filter configs for the GL view; an empty string means no filter.
     */
    public String filterConfig;
    public String savedFilterConfig;
    //ANIMATION
    public ConstraintSet constraintSet = new ConstraintSet();
    // UTILS
    public String outputPath;
    /**
     * Images passed in the "list_image" extra; only the first is loaded, cropped or used as the
     * photo.
     */
    public List<Image> selectedImages;
    public LoadingDialog progressDialog;
    public CircularProgressDrawable loadingIndicator;

    public PhotoEditorToolsView toolsView;
    public DrawingView drawingView;
    public ImageGLSurfaceView glFilterView;
    public ImageView overlayImageView;
    public ImageView backgroundImageView;
    public FrameLayout previewContainer;
    public FrameLayout canvasContainer;
    public LinearLayout toolsContainer;
    public Toolbar toolbar;
    public PhotoView photoView;
    public CollageView collageView;
    public BottomDetailBar bottomBar;
    public StickerView stickerView;
    public ProgressBar progressBar;

    public ConstraintLayout transitionRoot;
    public ConstraintLayout toolbarPanel;
    public ConstraintLayout layerPanel;
    public ConstraintLayout ghostPanel;
    public ConstraintLayout drawPanel;

    /**
     * photoBitmap is the committed photo that filters render from. editBitmap holds the transform
     * result in progress, transformBaseBitmap is the input to flip and rotate, thumbnailBitmap
     * feeds the filter thumbnails, and sourceBitmap is the unblurred background source, null for a
     * colour background.
     */
    public Bitmap photoBitmap;
    public Bitmap editBitmap;
    public Bitmap transformBaseBitmap;
    public Bitmap thumbnailBitmap;
    public Bitmap sourceBitmap;
    public FilterFragment filterFragment;
    public TransformFragment transformFragment;
    public StickerFragment stickerFragment;
    public TextFragment textFragment;
    public AspectRatioFragment ratioFragment;
    public BackgroundFragment backgroundFragment;
    public GalleryFragment ghostFragment;
    /**
     * Number appended to the blur filter config for every background render.
     */
    public float blurAmount = 1;
    /**
     * Parallel lists filled by loadFonts; index i in one list matches index i in the other.
     */
    public ArrayList<Typeface> fontTypefaces = new ArrayList<>();
    public ArrayList<String> fontNames = new ArrayList<>();

    /**
     * The filter library calls this when a filter config names an image. The image is looked up by
     * that name in the app's files directory, and null is returned when the file is missing or
     * cannot be opened.
     */
    public CGENativeLibrary.LoadImageCallback loadImageCallback = new CGENativeLibrary.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String name, Object arg) {
            Log.i("libCGE_java", "Loading file: " + name);
            InputStream is;
            File file = new File(getFilesDir(), name);
            if (file.exists()) {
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
            // The library is done with the bitmap at this point, so it is recycled instead of
            // cached; recycle errors are only printed.
            Log.i("libCGE_java", "Loading bitmap over, you can choose to recycle or cache");
            try {
                bmp.recycle();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Lets measureContainer read the container size on the first layout only.
     */
    public boolean firstLayout = true;
    /**
     * Config prefixes for the card adjust sliders: index 0 contrast, 1 brightness, 2 saturation.
     * The numeric value is appended to form the full config.
     */
    public String[] adjustFilterPrefixes = {"@adjust contrast ", "@adjust brightness ", "@adjust saturation "};

    /**
     * Left button discards the open tool's changes, right button commits them.
     */
    public BottomDetailBar.BottomDetailBarClickListener bottomBarListener = new BottomDetailBar.BottomDetailBarClickListener() {
        @Override
        public void onLeftClick() {
            // cancelToolChanges finishes the tool itself; the toolbar panel is shown again only in
            // ratio mode, matching finishTool.
            cancelToolChanges();
            if (!fitToScreen) toolbarPanel.setVisibility(View.VISIBLE);
            stickerView.unselectSticker();
        }

        @Override
        public void onRightClick() {
            applyToolChanges();
        }
    };

    /**
     * The order matters: views are bound before anything touches them, init starts the photo load
     * and may finish the activity, setupEditor wires the GL, sticker and bottom bar views, and the
     * tool fragments exist before any tool opens.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        bindViews();
        setupActionBar();
        progressDialog = new LoadingDialog(this);
        init();
        setupEditor();
        createToolFragments();
        // The listener stays registered and fires on every layout pass; measureContainer ignores
        // all passes after the first.
        previewContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> measureContainer());
        // The drawing layer does not take touches until the brush tool opens.
        drawingView.setDispatch(false);
        drawingView.invalidate();
        photoView.setOnScaleChangeListener((scaleFactor, focusX, focusY) -> onScaleChanged(scaleFactor, focusX, focusY));
        bindListeners();
    }

    /**
     * Because the listener is never removed, later changes to the container's size are not picked
     * up.
     */
    private void measureContainer() {
        // the preview container size is taken once, on the first layout pass
        if (firstLayout) {
            firstLayout = false;
            containerWidth = previewContainer.getWidth();
            containerHeight = previewContainer.getHeight();
        }
    }

    /**
     * Only the reported factor is kept; the focus point is ignored.
     */
    private void onScaleChanged(float scaleFactor, float focusX, float focusY) {
        zoomScale = scaleFactor;
    }

    /**
     * Every view the activity uses is looked up here once, before any other setup.
     */
    public final void bindViews() {
        bindPhotoViews();
        bindToolViews();
    }

    private void bindPhotoViews() {
        glFilterView = findViewById(R.id.gl_filter_view);
        backgroundImageView = findViewById(R.id.image_overlay_view);
        stickerView = findViewById(R.id.sticker_view);
        drawingView = findViewById(R.id.drawing_view);
        overlayImageView = findViewById(R.id.image_frame_view);
        canvasContainer = findViewById(R.id.layout_canvas);
        previewContainer = findViewById(R.id.layout_preview);
        progressBar = findViewById(R.id.progress_bar);
    }

    private void bindToolViews() {
        transitionRoot = findViewById(R.id.layout_tools_panel);
        toolsContainer = findViewById(R.id.layout_tools_container);
        toolsView = findViewById(R.id.tools_view_photo_editor);
        photoView = findViewById(R.id.photo_view_photo_editor);
        toolbar = findViewById(R.id.toolbar_photo_editor);
        bottomBar = findViewById(R.id.bottom_bar_photo_editor);
        toolbarPanel = findViewById(R.id.toolbar_panel_photo_editor);
        collageView = findViewById(R.id.collageview);
        layerPanel = findViewById(R.id.layout_layers_panel2);
        ghostPanel = findViewById(R.id.ghost_panel);
        drawPanel = findViewById(R.id.draw_panel);
    }

    /**
     * Wires the ratio and background buttons, the collage card callbacks, the four card tool
     * buttons and the card sliders. It must run after bindViews.
     */
    public final void bindListeners() {
        View ratioMenu = findViewById(R.id.btn_ratio_photo_editor);
        View backgroundMenu = findViewById(R.id.btn_background_photo_editor);
        ratioMenu.setOnClickListener(v -> onRatioMenuClicked(v));
        backgroundMenu.setOnClickListener(v -> openBackgroundTool(v));
        collageView.setCallback(new CollageCallback() {
            @Override
            public void onCardRemoved(CardView cardView) {
                collageView.removeSelected();
                hideLayerPanel();
            }

            // Selecting a card frees the previous card copy, takes a fresh copy for the sliders
            // and Duplicate, syncs three sliders to the card, and leaves erase mode.
            @Override
            public void onCardSelected(CardView cardView) {
                // The previous copy is recycled only when it has not been recycled already.
                if (selectedCardBitmap != null && !selectedCardBitmap.isRecycled())
                    selectedCardBitmap.recycle();
                collageView.setCardSelected(cardView);
                Bitmap bitmap = cardView.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    try {
                        // Running out of memory here ends the activity after a short message.
                        selectedCardBitmap = bitmap.copy(bitmap.getConfig(), true);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        Toast.makeText(PhotoEditorActivity.this, getString(R.string.error_message_1), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
                // The alpha, eraser-size and eraser-offset sliders take the card's current values.
                // The contrast, brightness and saturation sliders are not reset.
                SeekBar alphaSeekBar = findViewById(R.id.seekbar_alpha_image_card);
                SeekBar strokeWidthSeekbar = findViewById(R.id.seekbar_size_image_card);
                SeekBar eraserOffset = findViewById(R.id.seekbar_offset_image_card);
                alphaSeekBar.setProgress(collageView.getImageCardAlpha());
                strokeWidthSeekbar.setProgress(collageView.getCardEraseStrokeWidth());
                eraserOffset.setProgress(collageView.getCardEraseOffset());
                // The panels are shown only while the ghost panel is hidden; in erase mode the
                // draw panel is shown instead.
                if (ghostPanel.getVisibility() == View.GONE)
                    showLayerPanel();
                collageView.disableErase();
            }

            @Override
            public void onCollageTouched() {
                if (collageView.isEraseEnabled())
                    return;
                collageView.clearSelection();
                hideLayerPanel();
                collageView.disableErase();
            }
        });
        ImageView imageGhost = findViewById(R.id.image_ghost_toggle);
        ImageView imageDuplicate = findViewById(R.id.collageview_duplicate);
        ImageView imageMoveUp = findViewById(R.id.image_move_up);
        ImageView imageMoveDown = findViewById(R.id.image_move_down);
        // The ghost toggle switches the selected card between arrange mode and erase mode; see
        // toggleCollageEdit.
        imageGhost.setOnClickListener(v -> toggleCollageEdit(imageGhost, imageDuplicate, imageMoveUp, imageMoveDown,  v) );
        imageDuplicate.setOnClickListener(v -> duplicateCollageCard(v));
        // The "move down" button flips the selected card vertically, and the "move up" button
        // flips it horizontally.
        imageMoveDown.setOnClickListener(v -> flipCollageVertically(v));
        imageMoveUp.setOnClickListener(v -> flipCollageHorizontally(v));

        SeekBar alphaSeekBar = findViewById(R.id.seekbar_alpha_image_card);
        alphaSeekBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                collageView.setSelectedImageAlpha(progress);
            }
        });
        SeekBar contrastSeekBar = findViewById(R.id.seekbar_contrast_image_card);
        contrastSeekBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String prefix = adjustFilterPrefixes[0];
                // Contrast runs from 1.0 upward: progress 0 gives "@adjust contrast 1.0" and 50
                // gives 1.5.
                float value = 1 + 1f * progress / 100;
                String filter = prefix + value;
                // Each slider filters the untouched card copy, so moving one slider replaces the
                // result of any other. A null result leaves the card as it is.
                Bitmap bitmap = CGENativeLibrary.filterImage_MultipleEffects(selectedCardBitmap, filter, 1);
                if (bitmap != null)
                    collageView.setSelectedBitmap(bitmap);
            }
        });
        SeekBar brightnessSeekBar = findViewById(R.id.seekbar_brightness_image_card);
        brightnessSeekBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String prefix = adjustFilterPrefixes[1];
                // Brightness value is progress / 100; for example, progress 50 gives "@adjust
                // brightness 0.5".
                float value = (float) progress / 100;
                String filter = prefix + value;
                Bitmap bitmap = CGENativeLibrary.filterImage_MultipleEffects(selectedCardBitmap, filter, 1);
                if (bitmap != null)
                    collageView.setSelectedBitmap(bitmap);
            }
        });
        SeekBar saturationSeekbar = findViewById(R.id.seekbar_saturation_image_card);
        saturationSeekbar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String prefix = adjustFilterPrefixes[2];
                // Saturation value is progress / 100, the same scale as brightness.
                float value = (float) progress / 100;
                String filter = prefix + value;
                Bitmap bitmap = CGENativeLibrary.filterImage_MultipleEffects(selectedCardBitmap, filter, 1);
                if (bitmap != null)
                    collageView.setSelectedBitmap(bitmap);
            }
        });
        SeekBar strokeWidthSeekbar = findViewById(R.id.seekbar_size_image_card);

        strokeWidthSeekbar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The raw slider progress is passed on as the eraser stroke width.
                collageView.setEraseStrokeWidth(progress);
            }
        });
        SeekBar eraserOffset = findViewById(R.id.seekbar_offset_image_card);

        eraserOffset.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The raw slider progress is passed on as the eraser offset.
                collageView.setEraseOffset(progress);
            }
        });
    }

    private void onRatioMenuClicked(View view) {
        openRatioTool();
    }

    private void openBackgroundTool(View view) {
        openBackground();
    }

    /**
     * The card copy is flipped only while a card is selected, so that later slider adjustments and
     * Duplicate start from the flipped image.
     */
    private void flipCollageVertically(View view) {
        collageView.flipSelectedVertically();
        // The adjust sliders and Duplicate start from the flipped card.
        if (collageView.getSelectedPosition() >= 0)
            selectedCardBitmap = CardView.flipVertical(selectedCardBitmap);
    }

    /**
     * Horizontal counterpart of flipCollageVertically, keeping the card copy in step with the
     * card.
     */
    private void flipCollageHorizontally(View view) {
        collageView.flipSelectedHorizontally();
        if (collageView.getSelectedPosition() >= 0)
            selectedCardBitmap = CardView.flipHorizontal(selectedCardBitmap);
    }

    /**
     * Adds a copy of the selected card's copy, which carries flips but not slider adjustments, at
     * the collage centre. The new card is last, so it is selected by count minus one.
     */
    private void duplicateCollageCard(View view) {
        if (selectedCardBitmap == null || selectedCardBitmap.isRecycled())
            return;
        collageView.clearSelection();
        Bitmap bitmap = selectedCardBitmap.copy(selectedCardBitmap.getConfig(), true);
        collageView.addLocatedBitmapCard(bitmap, 0.5f, 0.5f);
        collageView.setSelectedPosition(collageView.getCount() - 1);
        collageView.requestLayout();
    }

    /**
     * Switches between the two collage modes. Arrange mode shows duplicate and flip, shows the
     * ghost panel and draws delete handles; erase mode hides and disables those buttons and shows
     * the draw panel instead.
     */
    private void toggleCollageEdit(ImageView imageGhost,
                                                                                  ImageView imageDuplicate,
                                                                                  ImageView imageMoveUp,
                                                                                  ImageView imageMoveDown,
                                                                                  View view) {
        // Leaving erase mode: the ghost icon, the arrange buttons and their clicks come back.
        if (collageView.isEraseEnabled()) {
            collageView.disableErase();
            collageView.setDrawDel(true);
            imageGhost.setImageResource(R.drawable.cat_ghost_90pt);
            imageDuplicate.setVisibility(View.VISIBLE);
            imageMoveUp.setVisibility(View.VISIBLE);
            imageMoveDown.setVisibility(View.VISIBLE);
            imageDuplicate.setClickable(true);
            imageMoveUp.setClickable(true);
            imageMoveDown.setClickable(true);
            ghostPanel.setVisibility( View.VISIBLE);
            drawPanel.setVisibility( View.GONE);
        } else {
            // Entering erase mode: the delete handle is hidden and the buttons stay in place but
            // are invisible and unclickable.
            collageView.enableErase();
            collageView.setDrawDel(false);
            imageGhost.setImageResource(R.drawable.cat_brush_eraser_90pt);
            imageDuplicate.setVisibility(View.INVISIBLE);
            imageMoveUp.setVisibility(View.INVISIBLE);
            imageMoveDown.setVisibility(View.INVISIBLE);
            imageDuplicate.setClickable(false);
            imageMoveUp.setClickable(false);
            imageMoveDown.setClickable(false);
            ghostPanel.setVisibility( View.GONE);
            drawPanel.setVisibility( View.VISIBLE);
        }
    }

    /**
     * layerPanel and ghostPanel are always shown and hidden together by this pair.
     */
    public final void showLayerPanel() {
        layerPanel.setVisibility( View.VISIBLE);
        ghostPanel.setVisibility( View.VISIBLE);
    }

    public final void hideLayerPanel() {
        layerPanel.setVisibility( View.GONE);
        ghostPanel.setVisibility( View.GONE);
    }

    /**
     * The up arrow is handled as a back press in onOptionsItemSelected.
     */
    public final void setupActionBar() {
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) ab.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_editor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow goes through the same tool-closing logic as the hardware back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        else if(id == R.id.action_save_edit){
            // Before saving, erase mode is left with the same view changes as toggleCollageEdit,
            // except that the ghost panel is hidden by hideLayerPanel below.
            if(collageView.isEraseEnabled()){
                ImageView imageGhost = findViewById(R.id.image_ghost_toggle);
                ImageView imageDuplicate = findViewById(R.id.collageview_duplicate);
                ImageView imageMoveUp = findViewById(R.id.image_move_up);
                ImageView imageMoveDown = findViewById(R.id.image_move_down);
                collageView.disableErase();
                collageView.setDrawDel(true);
                imageGhost.setImageResource(R.drawable.cat_ghost_90pt);
                imageDuplicate.setVisibility(View.VISIBLE);
                imageMoveUp.setVisibility(View.VISIBLE);
                imageMoveDown.setVisibility(View.VISIBLE);
                imageDuplicate.setClickable(true);
                imageMoveUp.setClickable(true);
                imageMoveDown.setClickable(true);
                drawPanel.setVisibility( View.GONE);
            }
            hideLayerPanel();
            collageView.clearSelection();
            saveAndShare();
        }
        return true;
    }

    /**
     * Each save gets a new path. The sticker selection is cleared first, then the PhotoView and
     * canvas container are rendered to that file. The callbacks switch to the UI thread before
     * touching views, and running out of memory only prints a trace.
     */
    public final void saveAndShare() {
        outputPath = PhotoFiles.createNewPhotoPath();
        stickerView.unselectSticker();
        try {
            PhotoFiles.saveJoinedImage(photoView, canvasContainer, outputPath, 100, new LoadCallback() {
                @Override
                public void onSuccess() {
                    runOnUiThread(() -> openShareActivity());
                }

                @Override
                public void onFailure() {
                    runOnUiThread(() -> showErrorDialog());
                }

                private void openShareActivity() {
                    Toast.makeText(PhotoEditorActivity.this, R.string.message_rendering_complete, Toast.LENGTH_SHORT).show();
                    try {
                        // The share screen is looked up by class name; if it cannot be found, only
                        // a trace is printed and the screen stays on the editor.
                        Intent intent = new Intent(PhotoEditorActivity.this, Class.forName("com.telretor.ghostphoto.ui.share.ShareActivity"));
                        intent.setData(Uri.fromFile(new File(outputPath)));
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                // Shown when rendering fails; its single button only dismisses the dialog.
                private void showErrorDialog() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PhotoEditorActivity.this);
                    builder.setTitle(R.string.title_oops);
                    builder.setMessage(R.string.message_rendering_failed);
                    builder.setPositiveButton(R.string.button_ok, (d, w) -> { });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
    }

    /**
     * Each tool button opens its panel through openTool and then logs one event under
     * EVENT_CATEGORY.
     */
    @Override
    public void onText() {
        openTool(FrameCategory.TEXT_TYPE);
        logToolEvent("tool_text", "Tool Text");
    }

    @Override
    public void onSticker() {
        openTool(FrameCategory.STICKER_TYPE);
        logToolEvent("tool_sticker", "Tool Sticker");
    }

    @Override
    public void onPickImageClicked() {
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    public void onOverlay() {
        openTool(FrameCategory.OVERLAY_TYPE);
        logToolEvent("tool_overlay", "Tool Overlay");
    }

    @Override
    public void onBrush() {
        openTool(FrameCategory.BRUSH_TYPE);
        logToolEvent("tool_brush", "Tool Brush");
    }

    @Override
    public void onGhost() {
        openTool(FrameCategory.GHOST_TYPE);
        logToolEvent("tool_ghost", "Tool Ghost");
    }

    @Override
    public void onTransform() {
        transformMatrix = new Matrix();
        savedTransformMatrix = new Matrix();
        transformChanged = false;
        openTool(FrameCategory.TRANSFORM_TYPE);
        logToolEvent("tool_transform", "Tool Transform");
    }

    @Override
    public void onTransformToolSelected(TransformAction tool) {
        switch (tool) {
            case CROP:
                openCropper();
                break;
            case ROTATE:
                rotateImage();
                break;
            case FLIP_HORIZONTAL:
                flipImage(false);
                break;
            case FLIP_VERTICAL:
                flipImage(true);
                break;
        }
    }

    @Override
    public void onFitToggled(boolean fit) {
        fitToScreen = fit;
        setFitToScreenMode(fit);
        collageView.clearSelection();
    }

    /**
     * Fit mode hides the toolbar panel, sizes the canvas to editBitmap and stops the PhotoView
     * from taking touches. Ratio mode does the reverse and uses the stored ratio.
     */
    public final void setFitToScreenMode(boolean fullscreenEnabled) {
        if (fullscreenEnabled) {
            toolbarPanel.setVisibility( View.GONE);
            fitPhotoToContainer();
            photoView.setDispatch(false);
        } else {
            toolbarPanel.setVisibility( View.VISIBLE);
            fitPreviewSize(previewRatioWidth, previewRatioHeight);
            photoView.setDispatch(true);
        }
    }

    @Override
    public void onFilter() {
        openTool(FrameCategory.FILTER_TYPE);
        logToolEvent("tool_filter", "Tool Filter");
    }

    @Override
    public void onBrushSizeChanged(int progress) {
        BrushSettings brushSettings = drawingView.getBrushSettings();
        brushSettings.setSize(2f * (progress / 100f));
    }

    /**
     * Each change re-renders from photoBitmap with the pending config, so earlier intensities do
     * not compound. The result reaches the PhotoView on the UI thread through showIntensityPreview,
     * which also hides the progress bar.
     */
    @Override
    public void onIntensityChanged(int progress) {
        // slider 0-100 -> 0.0-1.0
        filterIntensity = progress / 100f;
        progressBar.setVisibility(View.VISIBLE);
        glFilterView.setImageBitmap(photoBitmap);
        glFilterView.setFilterWithConfig(filterConfig);
        glFilterView.setFilterIntensity(filterIntensity);
        glFilterView.getResultBitmap(bitmap -> showIntensityPreview(bitmap));
    }

    @Override
    public void onFilterSelected(FilterItem item, int position) {
        if (TextUtils.isEmpty(item.getNameBitmap())) {
            applyFilter(item);
        } else {
            if (PhotoFiles.isFilterDownloaded(this, item)) {
                applyFilter(item);
            } else {
                PhotoFiles.downloadFilter(this, item, new DownloadListener() {
                    @Override
                    public void onStart() {
                        progressDialog.show();
                        progressDialog.setThumbnail(item.getThumbnail());
                        progressDialog.startAnimation();
                    }

                    @Override
                    public void onCompleted() {
                        progressDialog.hide();
                        // The panel refreshes the thumbnail at this position once its file is on
                        // disk, and then the filter is applied.
                        filterFragment.refreshFilterBitmap(position);
                        applyFilter(item);
                    }

                    @Override
                    public void onFailed(boolean noNetwork, String message) {
                        if (noNetwork) {
                            Toast.makeText(PhotoEditorActivity.this, R.string.warning_could_not_download_file, Toast.LENGTH_SHORT).show();
                        }
                        // On failure the dialog is reset and no filter is applied.
                        progressDialog.reset();
                    }

                    @Override
                    public void onProgress(int progress) {
                        progressDialog.setProgress(progress);
                    }
                });
            }

        }
    }

    @Override
    public void onOriginalBackgroundClicked() {
        sourceBitmap = photoBitmap.copy(photoBitmap.getConfig(), true);
        updateBackgroundPreview();
        backgroundFragment.refresh();
    }

    /**
     * The same blur is applied to photoBitmap for the fragment preview and to sourceBitmap for the
     * background view; a colour background (no sourceBitmap) keeps its colour. Running out of memory
     * only prints a trace.
     */
    @Override
    public void setBlurAmount(float progress) {
        blurAmount = progress;
        try {
            Bitmap bitmap = CGENativeLibrary.filterImage_MultipleEffects(photoBitmap, "#unpack @blur lerp " + blurAmount, 1);
            backgroundFragment.setPreviewBitmap(bitmap);
            if (sourceBitmap == null) return;
            Bitmap blurredSource = CGENativeLibrary.filterImage_MultipleEffects(sourceBitmap, "#unpack @blur lerp " + blurAmount, 1);
            backgroundImageView.setImageBitmap(blurredSource);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTextColorClicked() {
        if(!(stickerView.getCurrentSticker() instanceof TextSticker)){
            return;
        }
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        if (textSticker == null) return;
        ColorPickerDialogBuilder.with(this)
                    .setTitle(R.string.title_pick_color)
                    .initialColor(textSticker.getTextColor())
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12)
                    .setPositiveButton(R.string.button_ok, (d, c, s) -> {
                        setTextColor(textSticker, d, c, s);
                    })
                    .setNegativeButton(R.string.button_cancel, (d, w) -> {ignoreTextColorDialog(d,w); })
                    .build()
                    .show();
    }

    public static void ignoreTextColorDialog(DialogInterface dialog, int which){

    }

    /**
     * The text panel is told the colour too, so its controls stay in step with the sticker.
     */
    private void setTextColor(TextSticker sticker, DialogInterface dialog, int color, Integer[] allColors) {
        sticker.setTextColor(color);
        stickerView.invalidate();
        textFragment.setTextColor(color);
    }

    @Override
    public void onStrikeThroughClicked() {
        if(!(stickerView.getCurrentSticker() instanceof TextSticker)){
            return;
        }
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        int style = textSticker.getFlags();
        int toggle = style ^ Paint.STRIKE_THRU_TEXT_FLAG;
        textSticker.setFlags(toggle);
        textSticker.refresh();
        stickerView.invalidate();
    }

    @Override
    public void onUnderlineClicked() {
        if(!(stickerView.getCurrentSticker() instanceof TextSticker)){
            return;
        }
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        int style = textSticker.getFlags();
        int toggle = style ^ Paint.UNDERLINE_TEXT_FLAG;
        textSticker.setFlags(toggle);
        textSticker.refresh();
        stickerView.invalidate();
    }

    /**
     * Italic is toggled in the typeface style flags, while bold, underline and strike-through are
     * toggled in the paint flags.
     */
    @Override
    public void onItalicClicked() {
        if(!(stickerView.getCurrentSticker() instanceof TextSticker)){
            return;
        }
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        int styleFlags = textSticker.getStyleFlags();
        int newFlags = styleFlags ^ Typeface.ITALIC;
        textSticker.setStyleFlags(newFlags);
        textSticker.refresh();
        stickerView.invalidate();
    }

    @Override
    public void onBoldClicked() {
        if(!(stickerView.getCurrentSticker() instanceof TextSticker)){
            return;
        }
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        int style = textSticker.getFlags();
        // Bold is a paint-level fake bold, so it works with any loaded typeface.
        int toggle = style ^ Paint.FAKE_BOLD_TEXT_FLAG;
        textSticker.setFlags(toggle);
        textSticker.refresh();
        stickerView.invalidate();
    }

    @Override
    public void onAlignmentChanged(Layout.Alignment alignment){
        if(!(stickerView.getCurrentSticker() instanceof TextSticker)){
            return;
        }
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        textSticker.setTextAlign(alignment);
        textSticker.refresh();
        stickerView.invalidate();
    }

    @Override
    public void onAddTextClicked() {
        TextSticker ts = createTextSticker();
        textFragment = TextFragment.newInstance(new TextInfo(ts));
        showFragment(textFragment);
        stickerView.addSticker(ts);
    }

    @Override
    public void onFontClicked() {
        if(!(stickerView.getCurrentSticker() instanceof TextSticker)){
            return;
        }
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        if (!fontsLoaded) {
            loadFonts();
            fontsLoaded = true;
        }
        FontPickerDialog fontDialog = new FontPickerDialog(this);
        fontDialog.setTitle(R.string.select_font);
        // Picking a font in the list does nothing by itself; the choice is read from the dialog
        // and applied only on OK, in applyTypeface.
        fontDialog.setFonts(fontNames, fontTypefaces).setOnFontSelectedListener(typeface -> ignoreTypeface(typeface))
                .setNegativeButton(R.string.button_cancel, (d, w) -> ignoreFontDialog(d, w))
                .setPositiveButton(R.string.button_ok, (d, w) -> applyTypeface(fontDialog, textSticker, d, w));
        fontDialog.create().show();
    }

    /**
     * The display name is the file name up to its last dot, for example "Sans.ttf" becomes "Sans",
     * so every font file name needs a dot. Typefaces are read from the "fonts/" asset folder.
     */
    public final void loadFonts() {
        String[] fonts = StickerAssets.listFonts();
        if (fonts == null) return;
        for (String font : fonts) {
            fontNames.add(font.substring(0, font.lastIndexOf('.')));
            fontTypefaces.add(Typeface.createFromAsset(getAssets(), "fonts/" + font));
        }
    }

    @Override
    public void onTextBackgroundClicked() {
        if(!(stickerView.getCurrentSticker() instanceof TextSticker)){
            return;
        }
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        ColorPickerDialogBuilder.with(this)
                .setTitle(R.string.title_pick_color)
                .initialColor(textSticker.getBackgroundColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12)
                .setPositiveButton(R.string.button_ok, (d, c, s) -> {
                    setTextBackgroundColor(textSticker, d, c, s);
                })
                .setNegativeButton(R.string.button_cancel, (d, w) -> {ignoreTextBackgroundDialog(d,w); })
                .build()
                .show();
    }

    public static void ignoreTextBackgroundDialog(DialogInterface dialog, int which){

    }

    private void setTextBackgroundColor(TextSticker sticker, DialogInterface dialog, int color, Integer[] allColors) {
        sticker.setBackgroundColor(color);
        stickerView.invalidate();
        textFragment.setBackgroundColor(color);
    }

    @Override
    public void onTextChanged(String text) {
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker == null) {
            return;
        }
        if(!(sticker instanceof TextSticker)){
            return;
        }
        TextSticker textSticker = (TextSticker) sticker;
        textSticker.setText(text);
        textSticker.refresh();
        stickerView.invalidate();
    }

    @NonNull
    public final TextSticker createTextSticker() {
        TextSticker ts = new TextSticker(this);
        ts.setText(getString(R.string.hello_there_body));
        ts.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        ts.setTextColor(ContextCompat.getColor(this, R.color.editor_color_sticker_text_default));
        ts.setStyleFlags(0);
        ts.refresh();
        return ts;
    }

    /**
     * Intentionally empty: the gallery panel's back button has no action here.
     */
    @Override
    public void onBack() {
    }

    @Override
    public DrawingView getDrawingView() {
        return drawingView;
    }

    @Override
    public void onBackPressed() {
        if(ghostPanel.getVisibility() == View.VISIBLE){
            collageView.clearSelection();
            hideLayerPanel();
        }
        if (currentTool == null) {
            PhotoFiles.clearTempFilesAsync(this);
            super.onBackPressed();
        } else {
            // Only the overlay, filter and transform tools recompute hasEdits here; the other
            // tools keep the value set while they were open.
            setHasEditsFor(currentTool);
            if (hasEdits) {
                confirmDiscard();
            } else {
                finishTool();
            }
        }
    }

    /**
     * Requires a non-null currentTool, because the switch cannot take null; apply and cancel
     * return early in that case. Tool-specific input modes are turned off before the panel slides
     * out.
     */
    public final void finishTool() {
        if (!fitToScreen) toolbarPanel.setVisibility( View.VISIBLE);
        switch (currentTool) {
            case TEXT_TYPE:
                stickerView.unselectSticker();
                break;
            case STICKER_TYPE:
                stickerFragment.hideViews();
                break;
            case GHOST_TYPE:
                collageView.clearSelection();
                hideLayerPanel();
                break;
            // The brush mode is undone in the reverse order of openTool: touches leave the drawing
            // layer and drawing is disabled.
            case BRUSH_TYPE:
                drawingView.setDispatch(false);
                drawingView.invalidate();
                stickerView.setDispatchToChild(false);
                drawingView.setDrawingEnabled(false);
                break;
        }
        animateToolPanel(false);
        currentTool = null;
    }

    /**
     * Apply commits and Discard rolls back the open tool; Cancel leaves the tool open with its
     * pending edits.
     */
    public final void confirmDiscard() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_attention)
                .setMessage(R.string.message_edit_unsaved)
                .setPositiveButton(R.string.button_apply, (d, w) -> onApplyConfirmed(d, w))
                .setNegativeButton(R.string.button_discard, (d, w) -> onCancelConfirmed(d, w))
                .setNeutralButton(R.string.button_cancel, (d, w) -> ignoreDiscardDialog(d, w));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void ignoreDiscardDialog(DialogInterface dialog, int which){

    }

    private void onCancelConfirmed(DialogInterface dialog, int which) {
        cancelToolChanges();
    }

    private void onApplyConfirmed(DialogInterface dialog, int which) {
        applyToolChanges();
    }

    /**
     * Common steps come first: clear the collage selection, hide the toolbar panel and the card
     * panels. Each case then sets currentTool and the title, clears hasEdits, shows its panel and
     * slides it in.
     */
    public void openTool(FrameCategory frameCategory) {
        collageView.clearSelection();
        toolbarPanel.setVisibility( View.GONE);
        hideLayerPanel();
        switch (frameCategory) {
            case TEXT_TYPE:
                currentTool = FrameCategory.TEXT_TYPE;
                bottomBar.setTitle(R.string.title_tool_text);
                hasEdits = false;
                // A new text sticker is added at once, and the panel is bound to that sticker.
                TextSticker ts = createTextSticker();
                stickerView.addSticker(ts);
                textFragment = TextFragment.newInstance(new TextInfo(ts));
                showFragment(textFragment);
                animateToolPanel(true);
                break;
            case STICKER_TYPE:
                currentTool = FrameCategory.STICKER_TYPE;
                bottomBar.setTitle(R.string.title_tool_sticker);
                hasEdits = false;
                showFragment(stickerFragment);
                animateToolPanel(true);
                break;
            case GHOST_TYPE:
                currentTool = FrameCategory.GHOST_TYPE;
                bottomBar.setTitle(R.string.title_tool_ghost);
                hasEdits = false;
                showFragment(ghostFragment);
                animateToolPanel(true);
                break;
            case OVERLAY_TYPE:
                currentTool = FrameCategory.OVERLAY_TYPE;
                bottomBar.setTitle(R.string.title_tool_overlay);
                hasEdits = false;
                showFragment(overlayFragment);
                animateToolPanel(true);
                break;
            case FILTER_TYPE:
                currentTool = FrameCategory.FILTER_TYPE;
                bottomBar.setTitle(R.string.title_tool_filter);
                hasEdits = false;
                showFragment(filterFragment);
                animateToolPanel(true);
                break;
            case BACKGROUND_TYPE:
                currentTool = FrameCategory.BACKGROUND_TYPE;
                bottomBar.setTitle(R.string.title_tool_background);
                hasEdits = false;
                // The background panel previews the photo blurred with the current amount. If the
                // filter returns null, the panel is not shown, although currentTool and the title
                // are already set.
                Bitmap src = CGENativeLibrary.filterImage_MultipleEffects(photoBitmap, "#unpack @blur lerp " + blurAmount, 1);
                if (src != null) {
                    backgroundFragment = BackgroundFragment.newInstance(src);
                    showFragment(backgroundFragment);
                    animateToolPanel(true);
                }
                break;
            case TRANSFORM_TYPE:
                currentTool = FrameCategory.TRANSFORM_TYPE;
                bottomBar.setTitle(R.string.title_tool_transform);
                hasEdits = false;
                showFragment(transformFragment);
                animateToolPanel(true);
                break;
            case RATIO_TYPE:
                currentTool = FrameCategory.RATIO_TYPE;
                bottomBar.setTitle(R.string.title_tool_ratio);
                hasEdits = false;
                showFragment(ratioFragment);
                animateToolPanel(true);
                break;
            case BRUSH_TYPE:
                currentTool = FrameCategory.BRUSH_TYPE;
                // The brush takes over touches from the sticker layer until finishTool resets
                // these three settings.
                drawingView.setDispatch(true);
                drawingView.invalidate();
                bottomBar.setTitle(R.string.title_tool_brush);
                stickerView.setDispatchToChild(true);
                drawingView.setDrawingEnabled(true);
                hasEdits = false;
                showFragment(brushFragment);
                animateToolPanel(true);
                // Any stroke marks the tool as edited, so back then asks before discarding.
                drawingView.setOnDrawListener(() -> markEdited());
                break;

        }

    }

    /**
     * Shows the re-rendered preview, then restores fit sizing or the last zoom factor.
     */
    private void onEditorRefreshed(Bitmap bitmap){
        if (bitmap != null) {
            photoView.setImageBitmap(bitmap);
        }
        if (fitToScreen) fitPhotoToContainer();
        else photoView.setScale(zoomScale);
    }

    /**
     * The GL callback arrives off the UI thread, so the view update is posted.
     */
    private void onFilterPreviewReady(Bitmap bitmap){
        runOnUiThread(() -> onEditorRefreshed(bitmap));
    }

    /**
     * Only raises the flag; it is cleared by openTool, applyToolChanges and the cancel paths.
     */
    private void markEdited() {
        if(!hasEdits)
        hasEdits = true;
    }

    /**
     * Works from transformBaseBitmap and passes transformMatrix, which hasTransformChanges
     * compares with savedTransformMatrix. The result replaces editBitmap as a copy, goes to the GL
     * view, and is re-rendered with the saved filter; photoBitmap is untouched until
     * saveTransformState.
     */
    public final void flipImage(boolean vertical) {
        Bitmap result = BitmapHelper.getInstance(PhotoEditorActivity.this).flip(transformBaseBitmap, vertical, transformMatrix);
        try {
            editBitmap.recycle();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        editBitmap = result.copy(result.getConfig(), true);
        glFilterView.setImageBitmap(result);
        refreshEditor(false);
    }

    /**
     * Same flow as flipImage, with a 90-degree rotation from transformBaseBitmap.
     */
    public final void rotateImage() {
        Bitmap result = BitmapHelper.getInstance(PhotoEditorActivity.this).rotate90(transformBaseBitmap, transformMatrix);
        try {
            editBitmap.recycle();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        editBitmap = result.copy(result.getConfig(), true);
        glFilterView.setImageBitmap(result);
        refreshEditor(false);
    }

    /**
     * Showing pins the panel's bottom to the parent's bottom, so it rests on screen. Hiding pins
     * its top to the parent's bottom, so it sits just below the screen. The change is animated
     * with createTransition.
     */
    public final void animateToolPanel(boolean show) {
        constraintSet.clone(transitionRoot);
        if (show) {
            constraintSet.clear(toolsContainer.getId(), ConstraintSet.TOP);
            constraintSet.connect(toolsContainer.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        } else {
            constraintSet.clear(toolsContainer.getId(), ConstraintSet.BOTTOM);
            constraintSet.connect(toolsContainer.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        }
        TransitionManager.beginDelayedTransition(transitionRoot, createTransition());
        constraintSet.applyTo(transitionRoot);
    }

    /**
     * Bounds change over 350 ms with an anticipate-overshoot curve of tension 0.5.
     */
    public static Transition createTransition() {
        ChangeBounds transition = new ChangeBounds();
        transition.setDuration(350);
        transition.setInterpolator(new AnticipateOvershootInterpolator(0.5f));
        return transition;
    }

    /**
     * Commits the transform: photoBitmap and transformBaseBitmap both become copies of editBitmap,
     * so filters and later flips start from the transformed photo. The matrices are reset by
     * onTransform on the next open.
     */
    public final void saveTransformState() {
        if (photoBitmap != null && !photoBitmap.isRecycled()) photoBitmap.recycle();
        photoBitmap = editBitmap.copy(editBitmap.getConfig(), true);

        try {
            transformBaseBitmap.recycle();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        transformBaseBitmap = editBitmap.copy(editBitmap.getConfig(), true);
    }

    /**
     * With no overlay applied, the committed state is "no overlay" and the view is hidden.
     * Otherwise the pending overlay and alpha are committed and shown.
     */
    public final void saveOverlayState() {
        if(!overlayApplied) {
            savedOverlayShown = false;
            overlayImageView.setVisibility(View.INVISIBLE);
            return;
        }
        savedOverlayShown = true;
        savedOverlayAlpha = overlayAlpha;
        savedOverlay = overlay;
        overlayImageView.setVisibility(View.VISIBLE);
        overlayImageView.setAlpha(savedOverlayAlpha);
        loadOverlayImage(savedOverlay);
    }

    public final void openBackground() {
        openTool(FrameCategory.BACKGROUND_TYPE);
        logToolEvent("tool_background", "Tool Background");
    }

    public final void openRatioTool() {
        openTool(FrameCategory.RATIO_TYPE);
        logToolEvent("tool_ratio", "Tool Ratio");
    }

    /**
     * Runs on the worker thread started by init. Glide's blocking get loads the first image at
     * most screen-sized, then four independent copies and a thumbnail are made. Layout work is
     * posted to the UI thread. On any failure photoBitmap stays null or unusable, and the copies
     * are not made.
     */
    private void loadEditBitmap(Point containerSize) {
        try {
            photoBitmap = Glide.with(PhotoEditorActivity.this).asBitmap().load(selectedImages.get(0).path).submit(containerSize.x, containerSize.y).get();
            if (photoBitmap == null || photoBitmap.isRecycled()) return;
            sourceBitmap = photoBitmap.copy(photoBitmap.getConfig(), true);
            editBitmap = photoBitmap.copy(photoBitmap.getConfig(), true);
            transformBaseBitmap = photoBitmap.copy(photoBitmap.getConfig(), true);
            thumbnailBitmap = BitmapHelper.getInstance(getApplicationContext()).extractThumbnail(photoBitmap);
            previewContainer.post(PhotoEditorActivity.this::applyPreviewMode);
            runOnUiThread(PhotoEditorActivity.this::layoutPhoto);
        } catch (InterruptedException | ExecutionException | OutOfMemoryError e) {
            e.printStackTrace();
        }

    }

    /**
     * Sizes the collage to the photo's aspect ratio inside the canvas. For example, a 4000x3000
     * photo in a 1080x1440 canvas is wider (1.33 versus 0.75), so the collage becomes 1080 by
     * 1080*3000/4000 = 810.
     */
    private void layoutPhoto() {
        if(glReady)
            glFilterView.setImageBitmap(photoBitmap);
        ViewGroup.LayoutParams collageViewLayoutParams = collageView.getLayoutParams();

        if ((photoBitmap.getWidth() * 1.0f) / photoBitmap.getHeight() >= (canvasContainer.getWidth() * 1.0f) / canvasContainer.getHeight()) {
            collageViewLayoutParams.width = canvasContainer.getWidth();
            collageViewLayoutParams.height = (canvasContainer.getWidth() * photoBitmap.getHeight()) / photoBitmap.getWidth();
        } else {
            collageViewLayoutParams.width = (canvasContainer.getHeight() * photoBitmap.getWidth()) / photoBitmap.getHeight();
            collageViewLayoutParams.height = (canvasContainer.getHeight());

        }
        collageView.setLayoutParams(collageViewLayoutParams);
    }

    /**
     * The spinner is built once and reused as Glide's placeholder while the overlay file loads.
     * The load is skipped once the activity is destroyed, because Glide rejects destroyed
     * activities.
     */
    public final void loadOverlayImage(Overlay overlay) {
        if (loadingIndicator == null) {
            loadingIndicator = new CircularProgressDrawable(this);
            loadingIndicator.setColorSchemeColors(getResources().getColor(R.color.editor_color_sticker_text_default));
            loadingIndicator.setStrokeWidth(10);
            loadingIndicator.setCenterRadius(30);
            loadingIndicator.start();
        }
        String path = PhotoFiles.getOverlayPath(this, overlay);
        if (!isDestroyed()) {
            Glide.with(this)
                    .load(path)
                    .apply(new RequestOptions()
                            .placeholder(loadingIndicator))
                    .into(overlayImageView);
        }
    }

    /**
     * Sets the pending overlay only; saveOverlayState commits it, and cancelToolChanges restores
     * the saved one.
     */
    public final void applyOverlay(Overlay overlay, float alpha) {
        if(overlayImageView.getVisibility() != View.VISIBLE) overlayImageView.setVisibility(View.VISIBLE);
        loadOverlayImage(overlay);
        this.overlay = overlay;
        overlayAlpha = alpha;
        overlayImageView.setAlpha(overlayAlpha);
        overlayApplied = true;
    }

    /**
     * The config is the item's own config when it has no bitmap name, otherwise FILTER_PREFIX plus
     * that name. The filter renders from the committed photoBitmap at full intensity 1, and the
     * result is shown by showFilterPreview.
     */
    public final void applyFilter(FilterItem item) {
        progressBar.setVisibility(View.VISIBLE);
        filterConfig = TextUtils.isEmpty(item.getNameBitmap()) ? item.getConfig() : FilterConstants.FILTER_PREFIX + item.getNameBitmap();
        glFilterView.setImageBitmap(photoBitmap);
        glFilterView.setFilterWithConfig(filterConfig);
        filterIntensity = 1f;
        glFilterView.setFilterIntensity(filterIntensity);
        glFilterView.getResultBitmap(bitmap -> showFilterPreview(bitmap));
    }

    /**
     * Clears both filter configs. If the GL surface is not ready yet, configuring the GL view is
     * deferred to initGlView, which the surface callback runs.
     */
    public final void setupEditor() {
        filterConfig = "";
        savedFilterConfig = "";
        savedFilterIntensity = 1f;
        if(glReady) {
            if(photoBitmap != null)
                glFilterView.setImageBitmap(photoBitmap);
            glFilterView.setFilterWithConfig(filterConfig);
            glFilterView.setFilterIntensity(1f);
            glFilterView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
        }else
            glFilterView.setSurfaceCreatedCallback(this::initGlView);

        setupStickerView();
        drawingView.setDrawingEnabled(false);
        bottomBar.setActionVisible(true);
        bottomBar.setOnBottomDetailBarClickListener(bottomBarListener);
        toolsView.setOnPhotoEditorToolsClickListener(this);
    }

    /**
     * Runs when the GL surface is created; the photo is handed over only if loadEditBitmap has
     * already finished.
     */
    private void initGlView(){
        glReady = true;
        if(photoBitmap != null)
            glFilterView.setImageBitmap(photoBitmap);
        glFilterView.setFilterWithConfig(filterConfig);
        glFilterView.setFilterIntensity(1f);
        glFilterView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
    }

    /**
     * Redraws the background source (the photo, or a picked background) with the current blur; a
     * colour background has no source and stays as it is. Running out of memory here ends the
     * activity, unlike setBlurAmount, which only prints a trace.
     */
    public final void updateBackgroundPreview() {
        if (sourceBitmap == null) return;
        try {
            Bitmap bitmap = CGENativeLibrary.filterImage_MultipleEffects(sourceBitmap, "#unpack @blur lerp " + blurAmount, 1);
            backgroundImageView.setImageBitmap(bitmap);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.error_message_1), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Four corner icons are attached: delete, zoom, flip and edit. Each icon's second argument is
     * its position as the sticker library defines it.
     */
    public final void setupStickerView() {
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.ic_close_black_24dp), 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.ic_image_aspect_ratio_black_24dp), 3);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.ic_flip_black_24dp), 1);
        flipIcon.setIconEvent(new FlipIconEvent());

        BitmapStickerIcon editIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_edit_black_24dp), 2);
        // Releasing the edit icon opens the matching panel for the selected sticker, but only
        // while no tool is open.
        editIcon.setIconEvent(new StickerIconEvent() {
            @Override
            public void onActionDown(StickerView stickerView, MotionEvent event) {

            }

            @Override
            public void onActionMove(StickerView stickerView, MotionEvent event) {

            }

            @Override
            public void onActionUp(StickerView stickerView, MotionEvent event) {
                Sticker sticker = stickerView.getCurrentSticker();
                if(currentTool == null) {
                    if (sticker instanceof TextSticker) {
                        currentTool = FrameCategory.TEXT_TYPE;
                        bottomBar.setTitle(R.string.title_tool_text);
                        hasEdits = false;
                        textFragment = TextFragment.newInstance(new TextInfo((TextSticker) sticker));
                        showFragment(textFragment);
                        toolbarPanel.setVisibility( View.GONE);
                        animateToolPanel(true);
                    } else if (sticker instanceof DrawableSticker) {
                        currentTool = FrameCategory.STICKER_TYPE;
                        bottomBar.setTitle(R.string.title_tool_sticker);
                        hasEdits = false;
                        showFragment(stickerFragment);
                        toolbarPanel.setVisibility( View.GONE);
                        animateToolPanel(true);
                        // The opacity slider starts from the drawable's current alpha on the 0-255
                        // scale.
                        stickerFragment.setOpacity(sticker.getDrawable().getAlpha());
                    }
                }
            }
        });

        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon, editIcon));
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        // Stickers can be moved but stay inside the view; touches reach child views only while the
        // brush is open.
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

            // Deleting the sticker being edited closes its tool through onBackPressed, which asks
            // first only when hasEdits is set.
            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                if(currentTool == FrameCategory.TEXT_TYPE) {
                    onBackPressed();
                } else if(currentTool == FrameCategory.STICKER_TYPE)
                    onBackPressed();
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {

            }

            // Tapping outside the stickers closes an open text or sticker tool the same way.
            @Override
            public void onStickerTouchOutside() {
                if(currentTool == FrameCategory.TEXT_TYPE) {
                    onBackPressed();
                } else if(currentTool == FrameCategory.STICKER_TYPE)
                    onBackPressed();
            }

            // Same panel switch as the edit icon, but without the check that no tool is open.
            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    currentTool = FrameCategory.TEXT_TYPE;
                    bottomBar.setTitle(R.string.title_tool_text);
                    hasEdits = false;
                    textFragment = TextFragment.newInstance(new TextInfo((TextSticker) sticker));
                    showFragment(textFragment);
                    toolbarPanel.setVisibility( View.GONE);
                    animateToolPanel(true);
                } else if (sticker instanceof DrawableSticker) {
                    currentTool = FrameCategory.STICKER_TYPE;
                    bottomBar.setTitle(R.string.title_tool_sticker);
                    hasEdits = false;
                    showFragment(stickerFragment);
                    toolbarPanel.setVisibility( View.GONE);
                    animateToolPanel(true);
                    stickerFragment.setOpacity(sticker.getDrawable().getAlpha());
                }
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                // Zooming a sticker closes the collage card panels.
                hideLayerPanel();
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDragStarted(@NonNull Sticker sticker) {

            }
        });
    }

    /**
     * The image callback is registered before any filter runs. Without "list_image" the activity
     * finishes. The picked image shows in the PhotoView at once, while the full bitmap loads on a
     * worker thread. The intensities end at 0.5 here, and setupEditor, which onCreate runs next,
     * sets savedFilterIntensity back to 1.
     */
    public final void init() {
        CGENativeLibrary.setLoadImageCallback(loadImageCallback, null);

        selectedImages = getIntent().getParcelableArrayListExtra("list_image");
        if (selectedImages == null) {
            Toast.makeText(this, getString(R.string.error_message_1), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Glide.with(this).load(selectedImages.get(0).path).into(photoView);
        photoView.setMaximumScale(4f);
        photoView.setMinimumScale(0.5f);
        Point containerSize = BitmapHelper.getInstance(PhotoEditorActivity.this).getScreenSize();
        new Thread(() -> loadEditBitmap(containerSize)).start();
        hasEdits = false;
        savedOverlayShown = false;
        savedOverlay = null;
        savedOverlayAlpha = 0.5f;
        overlayApplied = false;
        savedFilterConfig = "";
        filterConfig = "";
        filterIntensity = 1;
        savedFilterIntensity = 1;
        outputPath = PhotoFiles.createNewPhotoPath();
        fontsLoaded = false;
        filterIntensity = 0.5f;
        savedFilterIntensity = 0.5f;
        filterThumbsLoaded = false;
    }

    /**
     * Posted by loadEditBitmap so the canvas is sized once editBitmap exists.
     */
    private void applyPreviewMode() {
        setFitToScreenMode(fitToScreen);
    }

    /**
     * Fits the ratio inside the container using integer sizes. For example, 4:5 in a 1080x1600
     * container is wider (0.8 versus 0.675), so the canvas is 1080 by 1080*5/4 = 1350. The
     * background is then redrawn for the new size.
     */
    public final void fitPreviewSize(int widthRatio, int heightRatio) {
        FrameLayout.LayoutParams canvasContainerLayoutParams = (FrameLayout.LayoutParams) canvasContainer.getLayoutParams();

        if ((widthRatio * 1.0f) / heightRatio >= (containerWidth * 1.0f) / containerHeight) {
            canvasContainerLayoutParams.width = containerWidth;
            canvasContainerLayoutParams.height = (containerWidth * heightRatio) / widthRatio;
        } else {
            canvasContainerLayoutParams.width = (widthRatio * containerHeight) / heightRatio;
            canvasContainerLayoutParams.height = containerHeight;
        }
        canvasContainer.setLayoutParams(canvasContainerLayoutParams);
        updateBackgroundPreview();
    }

    /**
     * Zoom is reset to 1 and the canvas takes editBitmap's aspect ratio, truncated to whole
     * pixels. Nothing happens before the photo has loaded.
     */
    public final void fitPhotoToContainer() {
        if (editBitmap == null) return;
        photoView.setScale(1);
        float width = editBitmap.getWidth();
        float height = editBitmap.getHeight();
        FrameLayout.LayoutParams canvasContainerLayoutParams = (FrameLayout.LayoutParams) canvasContainer.getLayoutParams();
        if ((width * 1.0f) / height >= (containerWidth * 1.0f) / containerHeight) {
            canvasContainerLayoutParams.width = containerWidth;
            canvasContainerLayoutParams.height = (int) (containerWidth * height / width);
        } else {
            canvasContainerLayoutParams.height = containerHeight;
            canvasContainerLayoutParams.width = (int) (containerHeight * width / height);
        }
        canvasContainer.setLayoutParams(canvasContainerLayoutParams);
    }

    @Override
    public void addPhotoSticker(Uri uri) {

        stickerView.unselectSticker();
        new Thread() {
            @Override
            public void run() {
                try {
                    final Bitmap cutoutBitmap = Glide.with(PhotoEditorActivity.this).asBitmap().load(uri).submit(1000, 1000).get();
                    if (cutoutBitmap == null){
                        return;
                    }
                    runOnUiThread(() -> {
                        collageView.addLocatedBitmapCard(cutoutBitmap, 0.5f, 0.5f);
                        collageView.requestLayout();
                        animateToolPanel(false);
                    });
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Re-renders the preview with the committed filter config and intensity and resets the pending
     * filter to match. true reloads photoBitmap into the GL view first; false keeps whatever image
     * it holds, such as a transform result. The overlay view is also restored to its committed
     * state.
     */
    public final void refreshEditor(boolean restorePhoto) {
        if(restorePhoto)
            glFilterView.setImageBitmap(photoBitmap);
        glFilterView.setFilterWithConfig(savedFilterConfig);
        glFilterView.setFilterIntensity(savedFilterIntensity);
        glFilterView.getResultBitmap(bitmap -> onFilterPreviewReady(bitmap));
        filterConfig = savedFilterConfig;
        filterIntensity = savedFilterIntensity;
        if (savedOverlayShown) {
            overlayImageView.setVisibility(View.VISIBLE);
            overlayImageView.setAlpha(savedOverlayAlpha);
            loadOverlayImage(savedOverlay);
        } else {
            overlayImageView.setVisibility(View.INVISIBLE);
        }
        stickerView.unselectSticker();
    }

    /**
     * A null selection on OK leaves the sticker's font unchanged.
     */
    private void applyTypeface(FontPickerDialog fontDialog, TextSticker sticker, DialogInterface dialog, int which){

        Typeface font = fontDialog.getSelectedTypeface();
        if(font == null) return;
        sticker.setTypeface(font);
        stickerView.invalidate();

    }

    public static void ignoreTypeface(Typeface typeface){

    }

    public static void ignoreFontDialog(DialogInterface dialog, int which){

    }

    /**
     * The mask drops the alpha channel, so the colour is always applied opaque; for example,
     * 0x80FF0000 becomes "#FF0000". Clearing sourceBitmap keeps later blur changes from replacing
     * the colour.
     */
    private void setBackgroundColor(DialogInterface dialog, int color, Integer[] allColors) {
        String colorHex = String.format("#%06X", (0xFFFFFF & color));
        backgroundImageView.setImageBitmap(null);
        backgroundImageView.setBackgroundColor(Color.parseColor(colorHex));
        sourceBitmap = null;
        backgroundFragment.clearSelection();
    }

    @Override
    public void onColorPickerClicked() {
        ColorPickerDialogBuilder.with(this)
                .setTitle(R.string.title_pick_color)
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12)
                .setPositiveButton(R.string.button_ok, (d, c, s) -> setBackgroundColor(d, c, s))
                .setNegativeButton(R.string.button_cancel, (d, w) -> cancelDialog(d, w))
                .build()
                .show();
    }

    public static void ignoreDialog(DialogInterface dialog, int which){

    }

    /**
     * Cancel closes the picker without changing the background.
     */
    public static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    @Override
    public void onColorSelected(String colorHex) {
        backgroundImageView.setImageBitmap(null);
        backgroundImageView.setBackgroundColor(Color.parseColor(colorHex));
        sourceBitmap = null;
        backgroundFragment.clearSelection();
    }

    @Override
    public Bitmap getBitmap(String name) {
        String filter = FilterConstants.FILTER_PREFIX + name;
        Bitmap copy = CGENativeLibrary.filterImage_MultipleEffects(thumbnailBitmap, filter, 1);
        return copy;
    }

    @Override
    public void onBackgroundSelected(Background background) {
        if (PhotoFiles.isBackgroundDownloaded(this, background)) applyBackground(background);
        else {
            PhotoFiles.downloadBackground(this, background, new DownloadListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                    progressDialog.setThumbnail(background.getThumb());
                    progressDialog.startAnimation();
                }

                @Override
                public void onCompleted() {
                    progressDialog.hide();
                    applyBackground(background);
                    backgroundFragment.selectBackground(background);
                }

                @Override
                public void onFailed(boolean noNetwork, String message) {
                    if (noNetwork) {
                        Toast.makeText(PhotoEditorActivity.this, R.string.warning_could_not_download_file, Toast.LENGTH_SHORT).show();
                    }
                    progressDialog.reset();
                }

                @Override
                public void onProgress(int progress) {
                    progressDialog.setProgress(progress);
                }
            });
        }
    }

    /**
     * The blurred image is built on a worker thread, while the panel is refreshed at once, before
     * that build ends.
     */
    public final void applyBackground(Background background) {
        new Thread(() -> {
            buildBackgroundBitmap(background);
        }).start();
        backgroundFragment.refresh();
    }

    private void showIntensityPreview(Bitmap bitmap){
        runOnUiThread(() -> showIntensityResult(bitmap));
    }

    private void showIntensityResult(Bitmap bitmap){
        if (bitmap != null) {
            photoView.setImageBitmap(bitmap);
        }
        progressBar.setVisibility(View.GONE);
    }

    private void showFilterPreview(Bitmap bitmap){
        runOnUiThread(() -> showFilterResult(bitmap));
    }

    private void showFilterResult(Bitmap bitmap){
        if (bitmap != null) {
            photoView.setImageBitmap(bitmap);
        }
        progressBar.setVisibility(View.GONE);
    }

    private void showBackgroundPreview(Bitmap bitmap){
        backgroundImageView.setImageBitmap(bitmap);
    }

    /**
     * Loads the background at full size, keeps the unblurred image as sourceBitmap for later blur
     * changes, and posts the blurred result to the view.
     */
    private void buildBackgroundBitmap(Background background){
        Bitmap src;
        try {
            src = Glide.with(PhotoEditorActivity.this).asBitmap().load(PhotoFiles.getBackgroundPath(PhotoEditorActivity.this, background)).submit().get();
            sourceBitmap = src;
            Bitmap bitmap = CGENativeLibrary.filterImage_MultipleEffects(src, "#unpack @blur lerp " + blurAmount, 1);
            runOnUiThread(() -> showBackgroundPreview(bitmap));
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

    }

    private void showBackgroundResult(Bitmap bitmap){
        backgroundImageView.setImageBitmap(bitmap);
    }

    /**
     * Same as buildBackgroundBitmap, but for a photo picked in the album; running out of memory
     * only prints a trace.
     */
    private void loadBackgroundFromImages(List<Image> images) {
        try {
            Bitmap src = Glide.with(PhotoEditorActivity.this).asBitmap().load(images.get(0).path).submit().get();
            sourceBitmap = src;
            Bitmap bitmap = CGENativeLibrary.filterImage_MultipleEffects(src, "#unpack @blur lerp " + blurAmount, 1);
            runOnUiThread(() -> showBackgroundResult(bitmap));
        } catch (InterruptedException | ExecutionException | OutOfMemoryError e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onOverlayDismissed() {
        if(overlayImageView.getVisibility() == View.VISIBLE)
            overlayImageView.setVisibility(View.GONE);
        overlayApplied = false;
    }

    @Override
    public void onOverlayOpacityProgressChanged(int opacity) {
        overlayAlpha = opacity * 1f / 100;
        overlayImageView.setAlpha(overlayAlpha);
    }

    /**
     * opacity becomes the pending overlay alpha. An overlay not yet on disk is downloaded first,
     * and the fragment is refreshed after it is applied.
     */
    @Override
    public void onOverlayPicked(Overlay overlay, float opacity) {
        if (PhotoFiles.isOverlayDownloaded(this, overlay))
            applyOverlay(overlay, opacity);
        else {
            PhotoFiles.downloadOverlay(this, overlay, new DownloadListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                    progressDialog.setThumbnail(overlay.getThumb());
                    progressDialog.startAnimation();
                }

                @Override
                public void onCompleted() {
                    progressDialog.hide();
                    applyOverlay(overlay, opacity);
                    overlayFragment.refreshOverlay(overlay);
                }

                @Override
                public void onFailed(boolean noNetwork, String message) {
                    if (noNetwork) {
                        Toast.makeText(PhotoEditorActivity.this, R.string.warning_could_not_download_file, Toast.LENGTH_SHORT).show();
                    }
                    progressDialog.reset();
                }

                @Override
                public void onProgress(int progress) {
                    progressDialog.setProgress(progress);
                }
            });
        }
    }

    @Override
    public void onBrushOpacityChanged(int opacity) {
        BrushSettings brushSettings = drawingView.getBrushSettings();
        brushSettings.setOpacity(opacity);
        int percent = (int) (brushSettings.getSize() / 2f * 100);
        brushFragment.setSizeProgress(percent);
    }

    @Override
    public void onBrushTapped() {
        BrushSettings settings = drawingView.getBrushSettings();
        ColorPickerDialogBuilder.with(this)
                .setTitle(R.string.title_pick_color)
                .initialColor(settings.getColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12)
                .setPositiveButton(R.string.button_ok, (d, c, s) -> setBrushColor(settings, d, c, s))
                .setNegativeButton(R.string.button_cancel, (d, w) -> ignoreDialog(d, w))
                .build()
                .show();
    }

    public static void setBrushColor(BrushSettings settings, DialogInterface dialog, int color, Integer[] allColors){
        settings.setColor(color);
    }

    @Override
    public List<Bitmap> renderBitmaps(List<FilterItem> filters) {
        if (!filterThumbsLoaded) {
            for (int i = 0; i < filters.size(); i++) {
                String filter = TextUtils.isEmpty(filters.get(i).getNameBitmap()) ? filters.get(i).getConfig() : FilterConstants.FILTER_PREFIX + filters.get(i).getNameBitmap();
                try {
                    Bitmap copy = CGENativeLibrary.filterImage_MultipleEffects(thumbnailBitmap, filter, 1);
                    filterThumbnails.add(copy);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            filterThumbsLoaded = true;
        }
        return filterThumbnails;
    }

    /**
     * Commits the open tool's pending state, clears hasEdits and closes the tool. The brush,
     * background and ratio tools have nothing to commit beyond closing.
     */
    public final void applyToolChanges(){
        if(currentTool == null) return;
        switch (currentTool){
            case TEXT_TYPE:
                clearText();
                break;
            case TRANSFORM_TYPE:
                saveTransformState();
                break;
            case FILTER_TYPE:
                saveFilterState();
                break;
            case STICKER_TYPE:
                stickerView.unselectSticker();
                break;
            case OVERLAY_TYPE:
                saveOverlayState();
                break;
            case GHOST_TYPE:
                collageView.clearSelection();
                hideLayerPanel();
                break;
        }
        hasEdits = false;
        finishTool();
    }

    /**
     * Makes the pending filter the one refreshEditor and hasFilterChanges compare against.
     */
    public final void saveFilterState(){
        savedFilterConfig = filterConfig;
        savedFilterIntensity = filterIntensity;
    }

    public final void clearText() {
        stickerView.unselectSticker();
    }

    /**
     * Rolls back the open tool, then closes it. Text shares the filter rollback. The brush clears
     * its strokes and then re-renders like the sticker tool. Overlay also restores its pending
     * fields from the saved ones. Background, ratio and ghost only close. runOnUiThread runs at
     * once when already on the UI thread.
     */
    public final void cancelToolChanges(){
        if(currentTool == null) return;
        switch (currentTool){
            case TEXT_TYPE:
            case FILTER_TYPE:
                runOnUiThread(() -> cancelFilterChanges());
                break;
            case TRANSFORM_TYPE:
                runOnUiThread(() -> cancelTransformChanges());
                break;
            case BRUSH_TYPE:
                drawingView.clear();
                // falls through: the brush also gets the sticker tool's rollback
            case STICKER_TYPE:
                refreshEditor(false);
                hasEdits = false;
                break;
            case OVERLAY_TYPE:
                refreshEditor(false);
                overlayApplied = savedOverlayShown;
                overlay = savedOverlay;
                overlayAlpha = savedOverlayAlpha;
                break;
        }
        finishTool();
    }

    private void cancelFilterChanges(){
            refreshEditor(false);
            hasEdits = false;
    }

    /**
     * Discards transform edits by rebuilding editBitmap and transformBaseBitmap from photoBitmap,
     * which only saveTransformState updates. Nothing happens while the photo has not loaded.
     */
    private void cancelTransformChanges(){
        if(photoBitmap == null) return;
        if (editBitmap != null && !editBitmap.isRecycled()) {
            try {
                editBitmap.recycle();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        editBitmap = photoBitmap.copy(photoBitmap.getConfig(), true);
        try {
            transformBaseBitmap.recycle();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        transformBaseBitmap = editBitmap.copy(editBitmap.getConfig(), true);
        refreshEditor(true);
        hasEdits = false;
    }

    /**
     * Every event goes out under EVENT_CATEGORY.
     */
    public final void logToolEvent(String eventAction, String eventLabel) {
        logItemEvent(eventAction, eventLabel, EVENT_CATEGORY);
    }

    /**
     * Tools not listed keep hasEdits as it was while they were open.
     */
    public final void setHasEditsFor(FrameCategory category) {
        switch (category) {
            case OVERLAY_TYPE:
                hasEdits = hasOverlayChanges();
                break;
            case FILTER_TYPE:
                hasEdits = hasFilterChanges();
                break;
            case TRANSFORM_TYPE:
                hasEdits = hasTransformChanges();
                break;
            default:
                break;
        }
    }

    /**
     * Compares the pending overlay fields (overlayApplied, overlay, overlayAlpha) with the
     * committed ones written by saveOverlayState. When no overlay is shown in either state,
     * differences in overlay and alpha are ignored. The overlay is compared by reference, so an
     * equal but distinct Overlay object still counts as a change.
     */
    public final boolean hasOverlayChanges(){
        if(overlayApplied != savedOverlayShown){
            return true;
        }
        if(!overlayApplied) return false;
        if(overlay != savedOverlay) return true;
        if(overlayAlpha != savedOverlayAlpha) return true;
        return false;
    }

    /**
     * The text and background panels are not created here; openTool creates a new instance of each
     * on every open. The ratio panel has no "original" option and starts at index 1.
     */
    public final void createToolFragments() {
        brushFragment = BrushFragment.newInstance();
        overlayFragment = OverlayFragment.newInstance();
        filterFragment = FilterFragment.newInstance();
        transformFragment = TransformFragment.newInstance();
        stickerFragment = StickerFragment.newInstance();
        ratioFragment = AspectRatioFragment.newInstanceWithShowFull(false);
        ratioFragment.setSelectedIndex(1);
        ghostFragment = GalleryFragment.newInstance();
    }

    /**
     * The new panel replaces whatever panel was in the tools container.
     */
    public final void showFragment(Fragment fragment){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_tools_container, fragment);
        transaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                if (resultCode == RESULT_OK) {
                    if (data == null) return;
                    String outPath = data.getStringExtra("crop_file_path");
                    loadCroppedImage(outPath);
                }
                break;
            case REQUEST_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        ArrayList<Image> images = data.getParcelableArrayListExtra("images");
                        if (images != null && images.size() > 0) {
                            new Thread(() -> loadBackgroundFromImages(images)).start();
                            if(backgroundFragment != null)
                                backgroundFragment.refresh();
                        }
                    }
                }
        }
    }

    /**
     * Loads the cropped file at most screen-sized. On success editBitmap and transformBaseBitmap
     * become ARGB_8888 copies of it, while photoBitmap waits for saveTransformState. An empty path
     * only shows a warning.
     */
    public final void loadCroppedImage(String path) {
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, R.string.warm_message_4, Toast.LENGTH_SHORT).show();
            return;
        }
        Point size = BitmapHelper.getInstance(this).getScreenSize();
        Glide.with(this)
                .asBitmap()
                .load(path)
                .listener(new RequestListener<Bitmap>() {
                    // A failed load only shows a warning; the editor keeps its current bitmaps.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        runOnUiThread(() -> Toast.makeText(PhotoEditorActivity.this, R.string.warm_message_4, Toast.LENGTH_SHORT).show());
                        return false;
                    }

                    // Returning true tells Glide that this listener handled the resource.
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (editBitmap != null && !editBitmap.isRecycled()) {
                            try {
                                editBitmap.recycle();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                        }
                        editBitmap = resource.copy(Bitmap.Config.ARGB_8888, true);
                        if (transformBaseBitmap != null && !transformBaseBitmap.isRecycled()) {
                            try {
                                transformBaseBitmap.recycle();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                        }
                        transformBaseBitmap = resource.copy(Bitmap.Config.ARGB_8888, true);
                        // A crop leaves transformMatrix as it was, so this flag is what makes
                        // hasTransformChanges report it.
                        transformChanged = true;
                        // submit() reports on Glide's thread; the views are updated on the UI thread.
                        Bitmap cropped = editBitmap;
                        runOnUiThread(() -> {
                            glFilterView.setImageBitmap(cropped);
                            refreshEditor(false);
                        });
                        return true;
                    }
                }).submit(size.x, size.y);
    }

    /**
     * Crop sets transformChanged because it replaces the bitmap without touching transformMatrix.
     * Flip and rotate are detected through the matrix differing from the identity set in
     * onTransform. Both matrices must be non-null, which onTransform ensures before
     * the tool opens.
     */
    public boolean hasTransformChanges(){
        if(transformChanged) return true;
        return !transformMatrix.equals(savedTransformMatrix);
    }

    /**
     * A different config is a change. With the same config and no filter, intensity is ignored:
     * saved "" at 1 and pending "" at 0.5 give false. Otherwise the intensities are compared.
     */
    public boolean hasFilterChanges() {
        if(!filterConfig.equals(savedFilterConfig)) return true;
        if(savedFilterConfig.equals("")) return false;
        if(filterIntensity != savedFilterIntensity) return true;
        return false;
    }

    /**
     * The cropper receives the original picked file, not the edited bitmap; its result arrives as
     * request 1000.
     */
    public final void openCropper() {
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("image_path", selectedImages.get(0).path);
        startActivityForResult(intent, 1000);
    }

    @Override
    public void onRatioSelected(int ratioWidth, int ratioHeight) {
        previewRatioWidth = ratioWidth;
        previewRatioHeight = ratioHeight;
        fitPreviewSize(ratioWidth,ratioHeight);
    }

    /**
     * The ratio panel is created without its "original" option here, so no reset arrives.
     */
    @Override
    public void onRatioReset() {
    }

    @Override
    public int getOpacity() {
        Sticker sticker = stickerView.getCurrentSticker();
        int alpha = 255;
        if(sticker instanceof DrawableSticker){
            alpha = sticker.getDrawable().getAlpha();
        }
        return alpha;
    }

    @Override
    public void onOpacityChanged(int opacity) {
        Sticker sticker = stickerView.getCurrentSticker();
        if(sticker == null) return;
        if(sticker instanceof DrawableSticker){
            int alpha = (int)(255f * opacity / 100);
            sticker.setAlpha(alpha);
            stickerView.invalidate();
        }
    }

    @Override
    public void onStickerSelected(StickerIcon icon) {
        if (icon == null) return;
        if (icon.isFromAssets() || PhotoFiles.isStickerDownloaded(this, icon)) addSticker(icon);
        else {
            PhotoFiles.downloadSticker(this, icon, new DownloadListener() {

                @Override
                public void onStart() {
                    progressDialog.show();
                    progressDialog.setThumbnail(icon.getThumb());
                    progressDialog.startAnimation();
                }

                @Override
                public void onCompleted() {
                    progressDialog.hide();
                    addSticker(icon);
                }

                @Override
                public void onFailed(boolean noNetwork, String message) {
                    if (noNetwork) {
                        Toast.makeText(PhotoEditorActivity.this, R.string.warning_could_not_download_file, Toast.LENGTH_SHORT).show();
                    }
                    progressDialog.reset();
                }

                @Override
                public void onProgress(int progress) {
                    progressDialog.setProgress(progress);
                }
            });
        }
    }

    /**
     * Asset stickers are read from their full asset path, and other stickers from their downloaded
     * file. If reading fails, nothing is added.
     */
    public final void addSticker(StickerIcon stickerIcon) {
        DrawableSticker drawableSticker = null;
        if (stickerIcon.isFromAssets()) {
            AssetManager am = getAssets();
            try {
                InputStream is = am.open(stickerIcon.getFull());
                Drawable drawable = Drawable.createFromStream(is, null);
                is.close();
                drawableSticker = new DrawableSticker(drawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Drawable drawable = Drawable.createFromPath(PhotoFiles.getStickerPath(this, stickerIcon));
                drawableSticker = new DrawableSticker(drawable);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (drawableSticker != null) stickerView.addSticker(drawableSticker);
    }

    @Override
    public List<StickerCategory> getCategories() {
        List<StickerCategory> categories = new ArrayList<>();
        if (AppPrefs.hasStickerJson()) {
            List<StickerCategory> totalStickerCategories = ContentParser.getStickerCategories();
            TypedArray ta = getResources().obtainTypedArray(R.array.sticker_categories_thumbnails);
            for (int i = 0; i < totalStickerCategories.size(); i++) {
                int id = ta.getResourceId(i, R.drawable.big1);
                Drawable drawable = ContextCompat.getDrawable(this,id);
                totalStickerCategories.get(i).setDrawable(drawable);
            }
            ta.recycle();
            categories.addAll(totalStickerCategories);
        }
        return categories;
    }

}
