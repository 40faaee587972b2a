/*
 * Runs a photo-frame editor: a frame image is decoded on a worker thread, and the frame, the
 * user's photo in a CollageView, an overlay and a background are all sized to the frame's aspect
 * ratio inside captureContainer, which is what gets saved or shared. Photos come from an album
 * picker, and crop and effect screens return new file paths that are decoded off the main thread
 * and posted back with runOnUiThread. currentMode records which tool panel is open. Opening a
 * panel swaps a fragment into fragment_container and animates the layout with ConstraintSet.
 * Closing a panel restores the default constraints and sets currentMode back to UNKNOWN.
 * Background choices are kept as a pending preview until the panel's right button commits them,
 * and justSaved decides whether back exits at once or asks to save.
 */
package com.solvenor.catcamera.frame;

import app.content.LoadCallback;
import app.content.PhotoFiles;
import app.editor2.EditorFragment;
import app.frame.ui.FrameCategory;
import app.frame.ui.FrameEditPermissions;
import app.frame.ui.ImageDetailToolsFragment;
import app.ui.panel.OverlayFragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import dialogs.LoadingDialog;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import com.lanbenix.adsmodule.MyBannerView;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.flask.colorpicker.ColorPickerView;
import com.solvenor.catcamera.CropImageActivity;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.pastephoto.models.Background;
import com.solvenor.catcamera.frame.models.Frame;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.catcamera.widget.BottomDetailBar;
import com.solvenor.catcamera.widget.FrameToolsView;
import com.solvenor.catcamera.widget.ImageDetailToolsView;
import com.prineto.android.collageviews.CardView;
import com.prineto.android.collageviews.CollageView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.DecodeFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import collage.CollageCallback;

import java.io.File;
import java.util.ArrayList;

import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import app.listener.DownloadListener;

/**
 * frame edit
 */
@RuntimePermissions
public class FrameEditActivity extends BaseActivity
        implements BottomDetailBar.BottomDetailBarClickListener,
        FrameToolsView.FrameToolsClickListener,
        ImageDetailToolsView.ImageDetailToolsListener,
        FrameAdapter.OnFrameClickListener,
        TransparencyFragment.OnTransparencyChangedListener,
        OverlayFragment.OverlayListener,
        BackgroundFragment.BackgroundListener {
    /**
     * Passed as the third argument to logItemEvent by logToolEvent, so every tool event from this
     * screen carries the same key.
     */
    public static final String FRAME_EVENT_KEY = "frame_event";
    /**
     * hasImage turns true only in showSelectedPhoto and is never reset here. justSaved is set only
     * after a successful save and is cleared by each later edit. firstLayout makes the layout
     * listener load the intent's frame just once.
     */
    public ConstraintLayout rootLayout;
    public ConstraintSet constraintSet = new ConstraintSet();
    public boolean hasImage = false;
    public boolean justSaved = false;
    public boolean firstLayout = true;

    /**
     * Holds the user's photo as card index 0. Crop, effect, flip and re-pick results all replace
     * or reset that card.
     */
    public CollageView collageView;

    public Toolbar toolbar;
    public ImageView frameImageView;
    public FrameToolsView frameTools;
    public MyBannerView bannerView;
    public LinearLayout toolsContainer;
    public FrameLayout fragmentContainer;
    public BottomDetailBar bottomBar;

    /**
     * Filled from the album picker's "images" extra. Only element 0 is used. onCrop reads it, so
     * the crop screen always starts from the file that was picked rather than from a crop or
     * effect result.
     */
    public ArrayList<Image> selectedImages;
    /**
     * The latest file path for the photo, updated by a pick, a crop or an effect. onEffect passes
     * it on, so effects apply to the most recent result.
     */
    public String imagePath;
    /**
     * UNKNOWN means no tool panel is open. Each panel method only swaps fragments and animates
     * when the mode actually changes, so tapping the same tool twice does nothing.
     */
    public FrameCategory currentMode = FrameCategory.UNKNOWN;
    public Transition transition;
    public LoadingDialog loadingDialog;
    /**
     * Size of the canvas container, refreshed on every global layout pass. fitViewToBitmap needs
     * these values, so they must be set before a frame is shown.
     */
    public float canvasWidth;
    public float canvasHeight;
    public MenuItem saveMenuItem;
    /**
     * The bitmap shown in card 0. Flips replace it with the flipped copy, so two flips in the same
     * direction restore the original orientation.
     */
    public Bitmap sourceBitmap;
    public Bitmap editedBitmap;
    public Bitmap frameBitmap;

    public FrameLayout canvasContainer;
    public FrameLayout captureContainer;
    public ImageView overlayView;
    public ImageView backgroundView;
    public ProgressBar progressBar;
    public Button addPhotoButton;

    /**
     * The background that is actually applied. appliedIsColor chooses between backgroundColorHex
     * and backgroundDrawable when onLeftClick restores the preview.
     */
    public String backgroundColorHex = "#FFFFFF";
    public Drawable backgroundDrawable;
    public boolean appliedIsColor = true;

    /**
     * Choice being previewed in the background panel; only onRightClick copies it into the applied
     * fields above. It starts as the applied white, so Apply with nothing picked keeps that.
     */
    public boolean pendingIsColor = true;
    public String pendingColorHex = "#FFFFFF";
    public Drawable pendingDrawable;
    /**
     * Set just before the album picker opens for a background, so the shared request code 2000
     * result goes to applyImageBackground instead of replacing the photo.
     */
    public boolean pickingBackgroundImage = false;

    /**
     * Created once in initFragments and reused each time a panel opens. Download callbacks also
     * call these same instances.
     */
    public TransparencyFragment frameFragment;
    public OverlayFragment overlayFragment;
    public BackgroundFragment backgroundFragment;

    /**
     * Order matters: views are bound before listeners and the toolbar use them. init registers the
     * layout listener that later loads the frame. initFragments runs before that first layout
     * pass, where the frame download callback may reach frameFragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_edit);
        bindViews();
        setupListeners();
        setupToolbar();
        transition = createBoundsTransition();
        loadingDialog = new LoadingDialog(this);
        init();
        // Sticker, draw, text, feedback and ads entries are hidden from the tool strip, and their
        // callbacks below are empty.
        frameTools.setStickerVisibility(View.GONE);
        frameTools.setDrawVisibility(View.GONE);
        frameTools.setTextVisibility(View.GONE);
        frameTools.setFeedbackVisibility(View.GONE);
        frameTools.setAdsVisibility(View.GONE);
        bottomBar.setOnBottomDetailBarClickListener(this);
        frameTools.setOnFrameToolsClickListener(this);
        initFragments();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_frame_edit, menu);
        saveMenuItem = menu.findItem(R.id.action_save);
        setSaveMenuVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_save) {
            saveAndShare();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Must run right after setContentView. Every other method dereferences these fields without
     * null checks.
     */
    public final void bindViews() {
        rootLayout = findViewById(R.id.root_layout);
        collageView = findViewById(R.id.collage_view);
        toolbar = findViewById(R.id.toolbar);
        frameImageView = findViewById(R.id.img_frame);
        frameTools = findViewById(R.id.frame_tools_view);
        bannerView = findViewById(R.id.banner_view);
        toolsContainer = findViewById(R.id.layout_tools);
        fragmentContainer = findViewById(R.id.fragment_container);
        bottomBar = findViewById(R.id.bottom_detail_bar);
        canvasContainer = findViewById(R.id.layout_canvas);
        captureContainer = findViewById(R.id.layout_capture);
        overlayView = findViewById(R.id.img_overlay);
        backgroundView = findViewById(R.id.img_background);
        progressBar = findViewById(R.id.progress_bar);
        addPhotoButton = findViewById(R.id.btn_add_photo);
    }

    public final void setupListeners() {
        addPhotoButton.setOnClickListener(this::onAddPhotoClicked);
    }

    public final void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Blocks on Glide's get(), so it has to run off the main thread. applyCroppedImage starts a
     * worker thread for it. The decode asks for ARGB_8888 with a 1000 by 1000 target size. Only
     * the view update is posted back to the UI thread.
     */
    private void loadSourceBitmap(String path) {
        try {
            RequestOptions options = new RequestOptions()
                    .format(DecodeFormat.PREFER_ARGB_8888);

            sourceBitmap = com.bumptech.glide.Glide.with(this)
                    .asBitmap()
                    .load(path)
                    .apply(options)
                    .submit(1000, 1000)
                    .get();
            // A failed decode leaves sourceBitmap unchanged and only shows a toast.
            runOnUiThread(this::showSourceBitmap);
        } catch (InterruptedException | java.util.concurrent.ExecutionException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(this, R.string.error_load_cropped_image, Toast.LENGTH_SHORT).show());
        }
    }

    private void showSourceBitmap() {
        // Replaces card 0 with the new bitmap centred at the middle of the collage (0.5, 0.5). The
        // crop screen opens only when hasImage is true, so a card already exists here.
        collageView.replaceCardAt(0, sourceBitmap, 0.5f, 0.5f);
        collageView.requestLayout();
    }

    /**
     * Same blocking decode as loadSourceBitmap, but started by applyEffectImage and reporting
     * failures with the effect error message.
     */
    private void loadEffectBitmap(String path) {
        try {
            RequestOptions options = new RequestOptions()
                    .format(DecodeFormat.PREFER_ARGB_8888);

            sourceBitmap = com.bumptech.glide.Glide.with(this)
                    .asBitmap()
                    .load(path)
                    .apply(options)
                    .submit(1000, 1000)
                    .get();
            runOnUiThread(this::refreshSourceBitmap);
        } catch (InterruptedException | java.util.concurrent.ExecutionException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(this, R.string.error_load_effect_image, Toast.LENGTH_SHORT).show());
        }
    }

    private void refreshSourceBitmap() {
        collageView.replaceCardAt(0, sourceBitmap, 0.5f, 0.5f);
        collageView.requestLayout();
    }

    /**
     * The overlay view starts with alpha 0, so an overlay image stays invisible until an opacity
     * callback raises it. The collage and the add-photo button stay hidden until showFrameBitmap
     * has sized the views to a frame.
     */
    public final void init() {
        // hide the overlay at startup
        overlayView.setImageAlpha(0);

        collageView.setCallback(new CollageCallback() {
            @Override
            public void onCardRemoved(CardView v) {

            }

            @Override
            public void onCardSelected(CardView v) {
                // Tapping a card in the collage opens the photo tools panel, the same panel the
                // permission flow opens.
                showToolsPanel();
            }

            @Override
            public void onCollageTouched() {

            }
        });
        collageView.setVisibility(View.GONE);
        addPhotoButton.setVisibility(View.GONE);

        // The listener is not removed, so onLayoutReady runs on every layout pass. The canvas size
        // stays current, while firstLayout limits frame loading to the first pass, when the
        // container has real dimensions.
        canvasContainer.getViewTreeObserver().addOnGlobalLayoutListener(this::onLayoutReady);
    }

    private void onLayoutReady() {
        canvasWidth = canvasContainer.getWidth();
        canvasHeight = canvasContainer.getHeight();
        if (firstLayout) {
            firstLayout = false;
            loadFrameFromIntent();
        }
    }

    public final void loadFrameFromIntent() {
        // The frame comes from the "frame_key" extra. If it is missing, applyFrame gets null and
        // nothing loads, so the progress bar, collage and add-photo button all stay hidden.
        Frame selectedFrame = getIntent().getParcelableExtra("frame_key");
        applyFrame(selectedFrame);
    }

    /**
     * Default layout: the toolbar sits at the top, the frame tool strip sits above a banner pinned
     * to the bottom, and the detail panel container is parked just below the screen with its top
     * at the parent's bottom. beginDelayedTransition has to come before applyTo so the change is
     * animated.
     */
    public final void applyDefaultConstraints() {
        constraintSet.clone(rootLayout);

        constraintSet.clear(toolbar.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(toolbar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);

        constraintSet.clear(frameTools.getId(), ConstraintSet.TOP);
        constraintSet.connect(frameTools.getId(), ConstraintSet.BOTTOM, bannerView.getId(), ConstraintSet.TOP);

        constraintSet.clear(bannerView.getId(), ConstraintSet.TOP);
        constraintSet.connect(bannerView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        constraintSet.clear(toolsContainer.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(toolsContainer.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        TransitionManager.beginDelayedTransition(rootLayout, transition);
        constraintSet.applyTo(rootLayout);
    }

    /**
     * The inverse of applyDefaultConstraints. The toolbar is pushed above the top edge, the tool
     * strip and banner are pushed below the bottom edge, and the detail panel is pinned to the
     * bottom so it slides into view.
     */
    public final void applyToolsConstraints() {
        constraintSet.clone(rootLayout);

        constraintSet.clear(toolbar.getId(), ConstraintSet.TOP);
        constraintSet.connect(toolbar.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 10);

        constraintSet.clear(frameTools.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(frameTools.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        constraintSet.clear(bannerView.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(bannerView.getId(), ConstraintSet.TOP, frameTools.getId(), ConstraintSet.BOTTOM);

        constraintSet.clear(toolsContainer.getId(), ConstraintSet.TOP);
        constraintSet.connect(toolsContainer.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        TransitionManager.beginDelayedTransition(rootLayout, transition);
        constraintSet.applyTo(rootLayout);
    }

    /**
     * ChangeBounds animates the constraint changes over 300 ms. An AnticipateOvershootInterpolator
     * with tension 1.0 pulls back slightly at the start and overshoots at the end.
     */
    public static Transition createBoundsTransition() {
        Transition transition = new ChangeBounds();
        transition.setDuration(300);
        transition.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        return transition;
    }

    /**
     * Storage access is requested first. The generated permission code then calls
     * onStoragePermissionGranted or onReadPermissionGranted.
     */
    private void onAddPhotoClicked(View view) {
        requestStoragePermissions();
    }

    @NeedsPermission({
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
            })
    public void onStoragePermissionGranted() {
        if (!hasImage) {
            openAlbumPicker();
        }
        showToolsPanel();
    }

    /**
     * Request code 2000 is shared with the background image picker. pickingBackgroundImage tells
     * the two apart in onActivityResult.
     */
    public final void openAlbumPicker() {
        Intent intent = new Intent(FrameEditActivity.this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 2000);
        justSaved = false;
    }

    /**
     * Unlike the other panels, this one builds a new ImageDetailToolsFragment each time it opens.
     */
    public void showToolsPanel() {
        if (!currentMode.isSameType(FrameCategory.TOOLS_TYPE)) {
            currentMode = FrameCategory.TOOLS_TYPE;
            bottomBar.setTitle(currentMode.getDisplayName(FrameEditActivity.this));
            showFragment(ImageDetailToolsFragment.newInstance());
            applyToolsConstraints();

        }
    }

    private void showSelectedPhoto() {
        collageView.setVisibility(View.VISIBLE); // show the image view if it's not been shown yet.
        // On the first pick a card is added. Later picks replace card 0, so the collage always
        // holds exactly one photo card.
        if (hasImage) {
            // replace the existing photo
            collageView.replaceCardAt(0, sourceBitmap, 0.5f, 0.5f);
        } else {
            // add new photo
            collageView.addLocatedBitmapCard(sourceBitmap, 0.5f, 0.5f);
        }
        hasImage = true;
        // Showing the save action here depends on onCreateOptionsMenu having already set
        // saveMenuItem.
        setSaveMenuVisible(true);
    }

    public final void setSaveMenuVisible(boolean visible) {
        saveMenuItem.setVisible(visible);
    }

    /**
     * Runs on the thread started in onActivityResult. It decodes only the first selected image,
     * capped to a 1000 by 1000 target. editedBitmap and sourceBitmap then point to the same bitmap
     * until a flip replaces both.
     */
    private void loadSelectedPhoto() {
        try {
            RequestOptions options = new RequestOptions()
                    .format(DecodeFormat.PREFER_ARGB_8888);

            sourceBitmap = com.bumptech.glide.Glide.with(this)
                    .asBitmap()
                    .load(selectedImages.get(0).path)
                    .apply(options)
                    .submit(1000, 1000)
                    .get();
            editedBitmap = sourceBitmap;
            runOnUiThread(this::showSelectedPhoto);
        } catch (InterruptedException | java.util.concurrent.ExecutionException e) {
            e.printStackTrace();
            // What onActivityResult hid for the decode comes back, and the user is told.
            runOnUiThread(() -> {
                collageView.setVisibility(View.VISIBLE);
                if (!hasImage) addPhotoButton.setVisibility(View.VISIBLE);
                Toast.makeText(this, R.string.load_image_error, Toast.LENGTH_SHORT).show();
            });
        }
    }

    /**
     * replace() removes whatever panel fragment was showing. commit() is asynchronous, so the new
     * fragment is attached on a later main-loop pass.
     */
    public final void showFragment(EditorFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    /**
     * Blocking decode at the frame file's own size, because submit() is called without dimensions.
     * It runs on the thread started by loadFrameAsync.
     */
    private void loadFrameBitmap(Frame frame) {
        String path = PhotoFiles.getFramePath(this, frame);
        try {
            frameBitmap = com.bumptech.glide.Glide.with(this)
                    .asBitmap()
                    .load(path)
                    .submit()
                    .get();
            runOnUiThread(this::showFrameBitmap);
        } catch (InterruptedException | java.util.concurrent.ExecutionException e) {
            e.printStackTrace();
            runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this, R.string.error_load_frame, Toast.LENGTH_SHORT).show();
            });
        }
    }

    /**
     * The frame, overlay, collage, capture container and background all get the same fitted size.
     * The saved image from captureContainer therefore has the frame's aspect ratio, and the layers
     * line up.
     */
    private void showFrameBitmap() {
        frameImageView.setImageBitmap(frameBitmap);
        fitViewToBitmap(frameImageView, frameBitmap);
        fitViewToBitmap(overlayView, frameBitmap);
        fitViewToBitmap(collageView, frameBitmap);
        fitViewToBitmap(captureContainer, frameBitmap);
        fitViewToBitmap(backgroundView, frameBitmap);
        progressBar.setVisibility(View.GONE);
        if (collageView.getVisibility() == View.GONE) {
            collageView.setVisibility(View.VISIBLE);
        }
        if (!hasImage) {
            addPhotoButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fits the bitmap's aspect ratio inside the canvas. For example, a canvas of 1080 by 1500
     * (ratio 0.72) and a frame of 800 by 1200 (ratio 0.667) takes the else branch: the height is
     * 1500 and the width is 1500 * 800 / 1200 = 1000. A null bitmap leaves the view untouched.
     */
    public final void fitViewToBitmap(View targetView, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();

        ViewGroup.LayoutParams lp = targetView.getLayoutParams();
        float cw = canvasWidth;
        float ch = canvasHeight;

        // When the ratios are equal, the first branch is used and the view takes the full canvas
        // width.
        if (bw / bh >= cw / ch) {
            lp.width = (int) cw;
            lp.height = (int) (cw * bh / bw);
        } else {
            lp.height = (int) ch;
            lp.width = (int) (ch * bw / bh);
        }
        targetView.setPadding(0, 0, 0, 0);
        targetView.setLayoutParams(lp);
    }

    @Override
    public void onRotate() {
        if (hasImage) {
            collageView.setBitmapAt(0, sourceBitmap);
            justSaved = false;
        } else {
            Toast.makeText(this, R.string.no_photo_selected, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On API level 30 (R) and above a separate FrameEditPermissions read request is used. Its
     * grant arrives through onReadPermissionGranted, which forwards to the common handler.
     */
    public void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            FrameEditPermissions.requestReadPermission(this);
        } else {
            FrameEditPermissions.requestStoragePermissions(this);
        }
    }

    @NeedsPermission({
            Manifest.permission.READ_EXTERNAL_STORAGE
    })
    public void onReadPermissionGranted() {
        onStoragePermissionGranted();
    }

    /**
     * The grant result must be forwarded to FrameEditPermissions, or the annotated grant methods
     * are never called.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FrameEditPermissions.onRequestPermissionsResult(FrameEditActivity.this, requestCode, grantResults);
    }

    /**
     * Request codes: 2000 is the album picker (used for both the photo and the background image),
     * 1000 is the crop screen and 1001 is the effect screen. A result needs RESULT_OK and non-null
     * data to be used.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2000 && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");
            if (images != null && images.size() > 0) {
                if (pickingBackgroundImage) {
                    pickingBackgroundImage = false;
                    // Drawable.createFromPath may return null for a file it cannot decode, and
                    // that null becomes the pending background.
                    applyImageBackground(Drawable.createFromPath(images.get(0).path));
                } else {
                    selectedImages = images;
                    imagePath = images.get(0).path;
                    // On the first pick the collage is sized to the frame and the add-photo button
                    // is hidden. The collage stays hidden while the photo decodes off the main
                    // thread, and showSelectedPhoto (or a failed decode) makes it visible again.
                    if (!hasImage) {
                        fitViewToBitmap(collageView, frameBitmap);
                        addPhotoButton.setVisibility(View.GONE);
                    }
                    collageView.setVisibility(View.GONE);
                    new Thread(this::loadSelectedPhoto).start();
                }
            }

        } else if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            // The crop and effect screens return a file path. It becomes imagePath before
            // decoding, so the next effect request starts from this result.
            imagePath = data.getStringExtra("crop_file_path");
            applyCroppedImage(imagePath);
        } else if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            imagePath = data.getStringExtra("effect_file");
            applyEffectImage(imagePath);
        }
        // Any result, including a cancel, clears justSaved and ends a background pick.
        justSaved = false;
        pickingBackgroundImage = false;
    }

    /**
     * A null or empty path shows a toast and starts no thread. Otherwise the decode runs on its
     * own worker thread.
     */
    public final void applyCroppedImage(String path) {
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, R.string.error_load_cropped_image, Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(() -> loadSourceBitmap(path)).start();
    }

    public final void applyEffectImage(String path) {
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, R.string.error_load_effect_image, Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(() -> loadEffectBitmap(path)).start();
    }

    /**
     * Back works in three steps. With no photo, or right after a save (justSaved), it clears temp files
     * and finishes with RESULT_OK. With a tool panel open it only closes the panel. Otherwise it
     * asks whether to save, discard or stay.
     */
    @Override
    public void onBackPressed() {
        // Temp files are cleared asynchronously before finish(), and RESULT_OK is returned to the
        // caller.
        if (!hasImage || justSaved) {
            PhotoFiles.clearTempFilesAsync(this);
            // normally finish the activity
            setResult(RESULT_OK);
            finish();
            return;
        }

        // Closing a panel this way leaves any pending background preview on screen without copying
        // it into the applied fields.
        if (!currentMode.isSameType(FrameCategory.UNKNOWN)) {
            applyDefaultConstraints();
            currentMode = FrameCategory.UNKNOWN;
            return;
        }

        // Save goes through onSaveConfirmed, discard through onExitConfirmed, and cancel only
        // closes the dialog, leaving the editor as it is.
        new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(R.string.save_dialog_title).setMessage(R.string.save_dialog_message)
                .setPositiveButton(R.string.save, (dialog, which) -> onSaveConfirmed(dialog, which))
                .setNegativeButton(R.string.discard, (dialog, which) -> onExitConfirmed(dialog, which))
                .setNeutralButton(R.string.cancel, (dialog, which) -> onDialogCancel(dialog, which))
                .create()
                .show();
    }

    /**
     * DIALOG SELECT
     */

    public static void onDialogCancel(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    /**
     * Cancelling the colour wheel leaves both the pending and the applied background unchanged.
     */
    public static void onColorDialogCancel(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    /**
     * Saves the photo and continues to share
     */
    private void onSaveConfirmed(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        setResult(RESULT_OK);
        saveAndShare();
    }

    /**
     * Closes this activity without saving
     */
    private void onExitConfirmed(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        finish();
        PhotoFiles.clearTempFilesAsync(this);
    }

    /**
     * Drops the alpha byte so the hex string has six digits. For example, 0xFF3366CC masked with
     * 0xFFFFFF gives 0x3366CC, which becomes "#3366CC".
     */
    private void onColorPicked(DialogInterface dialogInterface, int selectedColor, Integer[] allColor) {
        String hex = String.format("#%06X", (0xFFFFFF & selectedColor));
        applyColorBackground(hex);
    }

    /**
     * Only a preview: it sets the pending colour and paints backgroundView. Color.parseColor
     * throws on a string it cannot parse. The image is cleared first so the colour is not hidden
     * behind a previous picture.
     */
    public final void applyColorBackground(String colorHex) {
        pendingColorHex = colorHex;
        pendingIsColor = true;
        backgroundView.setImageBitmap(null);
        backgroundView.setBackgroundColor(Color.parseColor(colorHex));
        justSaved = false;
    }

    /**
     * Also a preview: it becomes pending and is committed only by onRightClick. The isDestroyed
     * check matters because Glide.with rejects a destroyed activity.
     */
    public final void applyImageBackground(Drawable drawable) {
        pendingDrawable = drawable;
        pendingIsColor = false;
        if (!isDestroyed()) {
            com.bumptech.glide.Glide.with(this)
                    .load(drawable)
                    .into(backgroundView);
        }
        justSaved = false;
    }

    /**
     * Pending background values are copied into the applied fields only when the background panel
     * is open. Every mode then animates back to the default layout, sets the mode to UNKNOWN and
     * removes any touch listener on the collage.
     */
    @Override
    public void onRightClick() {
        if (currentMode.isSameType(FrameCategory.BACKGROUND_TYPE)) {
            appliedIsColor = pendingIsColor;
            if (appliedIsColor) {
                backgroundColorHex = pendingColorHex;
            } else {
                backgroundDrawable = pendingDrawable;
            }
        }
        applyDefaultConstraints();
        currentMode = FrameCategory.UNKNOWN;
        collageView.setOnTouchListener(null);
    }

    /**
     * Cancels the open panel. In filter mode the overlay is hidden again. In background mode the
     * preview is redrawn from the applied color or drawable, and the pending choice is reset to it,
     * before the panel closes through onRightClick.
     */
    @Override
    public void onLeftClick() {
        // Cancelling the overlay panel hides the overlay through its alpha. The loaded overlay
        // image itself stays in the view.
        if (currentMode.isSameType(FrameCategory.FILTER_TYPE)) {
            overlayView.setImageAlpha(0);
        } else if (currentMode.isSameType(FrameCategory.BACKGROUND_TYPE)) {
            if (appliedIsColor) {
                backgroundView.setImageBitmap(null);
                backgroundView.setBackgroundColor(Color.parseColor(backgroundColorHex));
            } else {
                com.bumptech.glide.Glide.with(this).load(backgroundDrawable).into(backgroundView);
            }
            pendingIsColor = appliedIsColor;
            pendingColorHex = backgroundColorHex;
            pendingDrawable = backgroundDrawable;
        }
        onRightClick();
    }

    @Override
    public void onToTop() {

    }

    /**
     * hasImage is already true after the first photo, so a new pick replaces card 0 rather than
     * adding a second card.
     */
    @Override
    public void onChangePhoto() {
        openAlbumPicker();
    }

    /**
     * Only offered with a photo. The crop screen returns through request code 1000 with a
     * "crop_file_path" extra.
     */
    @Override
    public void onCrop() {
        if (hasImage) {
            Intent intent = new Intent(FrameEditActivity.this, CropImageActivity.class);
            intent.putExtra("image_path", selectedImages.get(0).path);
            startActivityForResult(intent, 1000);
        } else {
            Toast.makeText(this, R.string.no_photo_selected, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onEffect() {
        if (hasImage) {
            Intent intent = new Intent(FrameEditActivity.this, EffectActivity.class);
            intent.putExtra("image_path", imagePath);
            startActivityForResult(intent, 1001);
        } else {
            Toast.makeText(this, R.string.no_photo_selected, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFlipHor() {
        if (hasImage) {
            // The flipped copy becomes both the edited and the source bitmap, so later flips and
            // re-displays start from it.
            editedBitmap = CardView.flipHorizontal(sourceBitmap);
            sourceBitmap = editedBitmap;
            collageView.setBitmapAt(0, editedBitmap);
            justSaved = false;
        } else {
            Toast.makeText(this, R.string.no_photo_selected, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFlipVer() {
        if (hasImage) {
            editedBitmap = CardView.flipVertical(sourceBitmap);
            sourceBitmap = editedBitmap;
            collageView.setBitmapAt(0, editedBitmap);
            justSaved = false;
        } else {
            Toast.makeText(this, R.string.no_photo_selected, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onZoomIn() {
        if (hasImage) {
            justSaved = false;
        } else {
            Toast.makeText(this, R.string.no_photo_selected, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onZoomOut() {
        if (hasImage) {
            justSaved = false;
        } else {
            Toast.makeText(this, R.string.no_photo_selected, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Renders captureContainer at quality 100 into share_photo.jpg in the cache directory,
     * overwriting the file each time, and shares that file only if the save succeeds.
     */
    @Override
    public void onAllCleared() {

        logToolEvent("tool_share", "Tool Share");
        if (!hasImage) {
            Toast.makeText(this, R.string.no_photo_selected, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.preparing_share, Toast.LENGTH_SHORT).show();
            final File file = new File(getCacheDir(), "share_photo.jpg");
            PhotoFiles.saveViewAsImage(captureContainer, file.getAbsolutePath(), 100, new LoadCallback() {
                @Override
                public void onSuccess() {
                    PhotoFiles.shareImage(FrameEditActivity.this, file.getAbsolutePath(), null, null);
                }

                @Override
                public void onFailure() {
                    Toast.makeText(FrameEditActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onColorSelected(String color) {
        applyColorBackground(color);
    }

    /**
     * The colour wheel starts at white with a flower wheel and density 12. OK goes through
     * onColorPicked and Cancel goes through onColorDialogCancel.
     */
    @Override
    public void onColorPickerClicked() {
        ColorPickerDialogBuilder.with(FrameEditActivity.this)
                .setTitle(R.string.choose_color)
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.ok, (dialogInterface, selectedColor, allColor) -> onColorPicked(dialogInterface, selectedColor, allColor))
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> onColorDialogCancel(dialogInterface, i))
                .build()
                .show();
    }

    @Override
    public void onPickImageClicked() {
        // The flag has to be set before the picker starts. onActivityResult clears it on every
        // result, including a cancel.
        pickingBackgroundImage = true;
        Intent intent = new Intent(FrameEditActivity.this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 2000);
    }

    @Override
    public void onFilterSelected() {
        logToolEvent("tool_overlay", "Tool Overlay");
        // Opens the overlay panel, which is tracked as FILTER_TYPE, so onLeftClick hides the
        // overlay when it is cancelled.
        if (!currentMode.isSameType(FrameCategory.FILTER_TYPE)) {
            currentMode = FrameCategory.FILTER_TYPE;
            bottomBar.setTitle(currentMode.getDisplayName(FrameEditActivity.this));
            showFragment(overlayFragment);
            applyToolsConstraints();
        }
    }

    @Override
    public void onBackgroundSelected() {
        logToolEvent("tool_background", "Tool Background");
        // Switching to this mode is what lets onRightClick commit the pending background and
        // onLeftClick restore the applied one.
        if (!currentMode.isSameType(FrameCategory.BACKGROUND_TYPE)) {
            currentMode = FrameCategory.BACKGROUND_TYPE;
            bottomBar.setTitle(currentMode.getDisplayName(FrameEditActivity.this));
            showFragment(backgroundFragment);
            applyToolsConstraints();
        }
    }

    @Override
    public void onStickerSelected() {

    }

    @Override
    public void onDrawSelected() {

    }

    @Override
    public void onTextSelected() {

    }

    public void onFeedbackSelected() {

    }

    @Override
    public void onToolsCleared() {

    }

    /**
     * The frame's current image alpha (0 to 255) is passed as the "transparent" argument, so the
     * panel opens at the alpha already on screen.
     */
    @Override
    public void onPhotoFrameSelected() {
        logToolEvent("tool_frame", "Tool Frame");
        if (!currentMode.isSameType(FrameCategory.PHOTO_FRAME_TYPE)) {
            currentMode = FrameCategory.PHOTO_FRAME_TYPE;
            bottomBar.setTitle(currentMode.getDisplayName(FrameEditActivity.this));
            Bundle data = new Bundle();
            data.putInt("transparent", frameImageView.getImageAlpha());
            frameFragment.setArguments(data);
            showFragment(frameFragment);
            applyToolsConstraints();
        }
    }

    /**
     * Re-applies a frame chosen from the panel. The new bitmap resizes every layer when it
     * arrives.
     */
    @Override
    public void onFrameClick(Frame frame) {
        applyFrame(frame);
        justSaved = false;
    }

    /**
     * Opens the app's store listing with a market URI. If no activity handles that scheme, it
     * falls back to the web listing over HTTP.
     */
    @Override
    public void onFrameCleared() {
        Uri uri = Uri.parse("market://details?id=com.example.photoapp");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.example.photoapp")));
        }
    }

    /**
     * A null frame is ignored. A frame already on disk is decoded directly. Otherwise it is
     * downloaded behind the loading dialog and decoded on completion.
     */
    public final void applyFrame(Frame selectedFrame) {
        if (selectedFrame != null) {
            if (PhotoFiles.isFrameDownloaded(FrameEditActivity.this, selectedFrame)) {
                loadFrameAsync(selectedFrame);
            } else {
                PhotoFiles.downloadFrame(FrameEditActivity.this, selectedFrame, new DownloadListener() {
                    @Override
                    public void onStart() {
                        loadingDialog.show();
                        loadingDialog.setThumbnail(selectedFrame.getThumbnail());
                        loadingDialog.startAnimation();
                    }

                    @Override
                    public void onFailed(boolean noNetwork, String message) {
                        // A missing network and any other failure show different toasts. The
                        // dialog is reset in both cases, and the current frame stays as it was.
                        if (noNetwork) {
                            Toast.makeText(FrameEditActivity.this, R.string.download_error, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(FrameEditActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
                        }
                        loadingDialog.reset();
                    }

                    @Override
                    public void onProgress(int percent) {
                        loadingDialog.setProgress(percent);
                    }

                    @Override
                    public void onCompleted() {
                        loadingDialog.hide();
                        loadFrameAsync(selectedFrame);
                        // After a download the transparency fragment refreshes its content.
                        frameFragment.refreshContent();
                    }
                });
            }

        }
    }

    /**
     * The decode runs on a worker thread. The progress bar shown here is hidden in showFrameBitmap
     * once the bitmap is on screen, or when the decode fails.
     */
    public final void loadFrameAsync(Frame frame) {
        progressBar.setVisibility(View.VISIBLE);
        new Thread(() -> loadFrameBitmap(frame)).start();
    }

    @Override
    public void onOverlayPicked(Overlay overlay, float opacity) {
        // Maps opacity to an 8-bit alpha before the image loads. For example, 0.5 becomes (int)
        // 127.5, which is 127.
        overlayView.setImageAlpha((int) (opacity * 255));
        if (PhotoFiles.isOverlayDownloaded(FrameEditActivity.this, overlay)) {
            showOverlay(overlay);
        } else {
            PhotoFiles.downloadOverlay(FrameEditActivity.this, overlay, new DownloadListener() {
                @Override
                public void onStart() {
                    loadingDialog.show();
                    loadingDialog.setThumbnail(overlay.getThumb());
                    loadingDialog.startAnimation();
                }

                @Override
                public void onFailed(boolean noNetwork, String message) {
                    // Only a missing network shows a toast here; the dialog is reset either
                    // way.
                    if (noNetwork) {
                        Toast.makeText(FrameEditActivity.this, R.string.download_error, Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.reset();
                }

                @Override
                public void onProgress(int percent) {
                    loadingDialog.setProgress(percent);
                }

                @Override
                public void onCompleted() {
                    loadingDialog.hide();
                    showOverlay(overlay);
                    overlayFragment.refreshOverlay(overlay);
                }
            });
        }
    }

    /**
     * Loads the overlay into overlayView but leaves its alpha as it is. After init or a cleared
     * overlay the picture stays invisible until onOverlayOpacityChanged or onOpacityChanged2
     * raises the alpha again.
     */
    public final void showOverlay(Overlay overlay) {
        String path = PhotoFiles.getOverlayPath(FrameEditActivity.this, overlay);
        // Glide is skipped while the activity is finishing. justSaved is still cleared.
        if (!isFinishing()) {
            com.bumptech.glide.Glide.with(this).load(path).into(overlayView);
        }
        justSaved = false;
    }

    @Override
    public void onOverlayDismissed() {
        // Hides the overlay only through alpha. The image stays loaded, so raising the opacity
        // shows it again.
        overlayView.setImageAlpha(0);
        justSaved = false;
    }

    /**
     * Both paths reach applyImageBackground, so the chosen background is only a pending preview
     * until onRightClick.
     */
    @Override
    public void onBackgroundSelected(Background background) {

        if (PhotoFiles.isBackgroundDownloaded(this, background)) {
            applyImageBackground(Drawable.createFromPath(PhotoFiles.getBackgroundPath(FrameEditActivity.this, background)));
        } else {
            PhotoFiles.downloadBackground(FrameEditActivity.this, background, new DownloadListener() {
                @Override
                public void onStart() {
                    loadingDialog.show();
                    loadingDialog.setThumbnail(background.getThumb());
                    loadingDialog.startAnimation();
                }

                @Override
                public void onFailed(boolean noNetwork, String message) {
                    if (noNetwork) {
                        Toast.makeText(FrameEditActivity.this, R.string.download_error, Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.reset();
                }

                @Override
                public void onProgress(int percent) {
                    loadingDialog.setProgress(percent);
                }

                @Override
                public void onCompleted() {
                    loadingDialog.hide();
                    final Drawable drawable = Drawable.createFromPath(PhotoFiles.getBackgroundPath(FrameEditActivity.this, background));
                    applyImageBackground(drawable);
                    // After a download the background panel marks this background as selected,
                    // since the user's tap happened before the file existed.
                    backgroundFragment.selectBackground(background);
                }
            });
        }
    }

    /**
     * Each panel fragment is built once and reused by showFragment. The background fragment gets a
     * null argument.
     */
    public final void initFragments() {
        frameFragment = TransparencyFragment.newInstance();
        overlayFragment = OverlayFragment.newInstance();
        backgroundFragment = BackgroundFragment.newInstance(null);
    }

    /**
     * change the alpha of the photo frame
     *
     * @param transparency 0..255
     */
    @Override
    public void onTransparencyChanged(int transparency) {
        frameImageView.setImageAlpha(transparency);
        justSaved = false;
    }

    @Override
    public void setBlurAmount(float blurAmount) {

    }

    @Override
    public void onOriginalBackgroundClicked() {

    }

    /**
     * change the overlay transparency
     *
     * @param transparency change overlay's transparency, 0..100
     */
    @Override
    public void onOverlayOpacityProgressChanged(int transparency) {
        // Converts a 0 to 100 progress value to 0 to 255 with integer division. For example, 40
        // gives 40 * 255 / 100 = 10200 / 100 = 102.
        overlayView.setImageAlpha(transparency * 255 / 100);
        justSaved = false;
    }

    /**
     * Captures captureContainer, which holds every layer sized to the frame, at quality 100 to a
     * new path. On success it opens the share screen looked up by class name; if that class cannot
     * be found, the stack trace is printed. justSaved is then set, so the next back press exits without
     * asking.
     */
    public final void saveAndShare() {
        String path = PhotoFiles.createNewPhotoPath();
        PhotoFiles.saveViewAsImage(captureContainer, path, 100, new LoadCallback() {

            @Override
            public void onSuccess() {
                Toast.makeText(FrameEditActivity.this, getString(R.string.saved_to) + path, Toast.LENGTH_SHORT).show();
                try {
                    Intent intent = new Intent(FrameEditActivity.this, Class.forName("com.telretor.ghostphoto.ui.share.ShareActivity"));
                    intent.setData(Uri.fromFile(new File(path)));
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // justSaved is set even when the share screen cannot be opened, because the file
                // was already written.
                justSaved = true;
            }

            @Override
            public void onFailure() {
                Toast.makeText(FrameEditActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Sends tool events under the shared frame event key. It is called by the overlay, background,
     * frame and share tools.
     */
    public final void logToolEvent(String id, String toolName) {
        logItemEvent(id, toolName, FRAME_EVENT_KEY);
    }
}
