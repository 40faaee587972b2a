/*
 * Runs the collage editor: photos passed in the launching intent are loaded on worker threads with
 * Glide and laid into a SquarePuzzleView. Each editing tool opens as a fragment in frameContainer
 * while the toolbar and main bottom bar slide out of view. Most methods share three lists indexed
 * by piece position: pieceBitmaps, imagePaths and filterConfigs. With one photo, pieceBitmaps
 * holds a blurred copy as piece 0, the background, and the photo as piece 1, and imagePaths lists
 * the photo twice. Filters are rendered through a hidden GL view one piece at a time, in a chain
 * of worker threads that post back to the main thread. currentTool records the open panel; back or
 * Done closes it first, and only then may back leave the screen, asking to save while hasChanges
 * is set.
 */
package com.solvenor.catcamera.collage;

import com.prineto.android.collageviews.CardView;
import app.content.LoadCallback;
import app.content.PhotoFiles;
import app.content.StickerAssets;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import androidx.annotation.NonNull;

import app.puzzle.ImageDetailFragment;
import app.puzzle.PuzzleUtils;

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
import app.ui.panel.OverlayFragment;
import com.solvenor.pastephoto.models.Background;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.catcamera.freestyle.FilterFragment;
import com.solvenor.catcamera.photoeditor.TextInfo;
import com.solvenor.catcamera.widget.BottomDetailBar;
import com.solvenor.catcamera.widget.CollageToolsView;
import com.solvenor.catcamera.widget.ImageDetailToolsView;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.SquarePuzzleView;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import androidx.core.content.ContextCompat;

import dialogs.FontPickerDialog;
import dialogs.LoadingDialog;

import app.listener.DownloadListener;

import filter.FilterAdapter;
import filter.FilterAdapterListener;

import app.frame.ui.ColorListFragment;
import app.frame.ui.FrameCategory;
import app.frame.ui.StickerFragment;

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

import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import puzzle.radian.RadianPuzzleLayout;
import puzzle.shape.ShapePuzzleLayout;

import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipIconEvent;
import com.xiaopo.flying.sticker.StickerIconEvent;

import app.ui.panel.TextFragment;

import app.editor2.BitmapHelper;

/**
 * Implements every panel's listener itself, so each fragment reports straight into the shared
 * fields and helpers below.
 */
public class CollageActivity extends BaseActivity implements
        CollageToolsView.CollageToolsClickListener,
        BottomDetailBar.BottomDetailBarClickListener,
        PieceAdapter.PieceSelectListener,
        ImageDetailToolsView.ImageDetailToolsListener,
        OverlayFragment.OverlayListener,
        BorderFragment.BorderListener,
        CornerFragment.CornerListener,
        BackgroundFragment.BackgroundListener,
        ColorListFragment.ColorListListener,
        StickerFragment.StickerListener,
        TextFragment.TextListener,
        FilterAdapterListener,
        FilterFragment.FilterListener {
    /**
     * Category sent with every tool tap that logToolClick records.
     */
    public static final String EVENT_CATEGORY = "collage_event";

    /**
     * Initial gap between pieces, also the starting value of shapePadding and of the padding bar
     * in single-photo mode.
     */
    public static final float DEFAULT_PIECE_PADDING = 10f;
    /**
     * Padding at the full scale of the padding bar: progress 100 gives 30, progress 50 gives 15.
     */
    public static final float MAX_SHAPE_PADDING = 30f;
    /**
     * Starting corner radian; setupSeekBars shows it on the radian bar as progress 70.
     */
    public static final float DEFAULT_CORNER_RADIAN = 0.7f;
    /**
     * Result carries the image that becomes the puzzle view's background drawable in a multi-photo
     * collage.
     */
    public static final int REQUEST_BACKGROUND_IMAGE = 1202;
    /**
     * Result carries the image that, in single-photo mode, becomes the source piece 0 is blurred
     * from.
     */
    public static final int REQUEST_BLURRED_BACKGROUND_IMAGE = 1203;
    /**
     * Result carries the photo that replaces the selected piece, or the single photo.
     */
    public static final int REQUEST_PICK_IMAGES = 1204;

    /**
     * Position where every render chain starts; in single-photo mode it is also the background
     * piece, which taps cannot select.
     */
    public static final int FIRST_PIECE_INDEX = 0;
    public static final int FIRST_PIECE_LIMIT = 10;



    /**
     * Shows progress while filters, overlays, backgrounds and stickers download.
     */
    public LoadingDialog loadingDialog;

    public SquarePuzzleView puzzleView;
    public PuzzleLayout puzzleLayout;
    /**
     * Cleared when a piece tap opens the piece tools and set again when that panel closes, so a
     * second tap cannot reopen it.
     */
    public boolean canSelectPiece = true;
    /**
     * Images from the launching intent by piece position; a photo change in single-photo mode
     * turns it into two entries of the new image.
     */
    public List<Image> selectedImages;
    /**
     * Bitmaps by piece position, built once by prepareBitmaps and reused on every layout change,
     * so each replace below also updates this list to keep a later layout in step.
     */
    public List<Bitmap> pieceBitmaps;
    /**
     * Paths by piece position, read by the render chain, which ends at the last index.
     */
    public List<String> imagePaths = new ArrayList<>();
    public boolean isSingleImage; // only 1 selected image
    /**
     * The photo shown as piece 1 in single-photo mode.
     */
    public Bitmap originalBitmap;
    /**
     * Image that piece 0 is blurred from; applyBlurLevel blurs it again at each new level.
     */
    public Bitmap sourceBitmap;
    /**
     * Latest bitmap put into piece 0: a blurred source or a solid colour.
     */
    public Bitmap filteredBitmap;
    public ConstraintSet constraintSet = new ConstraintSet();
    public BorderFragment borderFragment;

    public LayoutPickerFragment layoutFragment;
    public CornerFragment cornerFragment;
    public ImageDetailFragment pieceToolsFragment;
    public OverlayFragment overlayFragment;
    public FilterFragment filterFragment;
    public ColorListFragment shapeColorFragment;
    public BackgroundFragment backgroundFragment;


    /**
     * Panel now open; UNKNOWN means none, which lets back leave the screen.
     */
    public FrameCategory currentTool = FrameCategory.UNKNOWN;
    /**
     * Starts true, so the first back with no panel open always asks to save; only a finished save
     * clears it, and opening most tools sets it again.
     */
    public boolean hasChanges = true;

    public float blurLevel = 1f;
    /**
     * Tracks onStart/onStop so that results posted from loader threads can skip updating a stopped
     * screen. A skipped puzzle load is marked in piecesPending and applied in onStart.
     */
    public boolean isStarted;
    public boolean piecesPending;
    public ImageGLSurfaceView glImageView;
    /**
     * Receives the render of each chain step.
     */
    public ImageGLSurfaceView.QueryResultBitmapCallback pieceRenderCallback;
    /**
     * Receives one-piece renders made after a crop or a photo change.
     */
    public ImageGLSurfaceView.QueryResultBitmapCallback singleRenderCallback;

    /**
     * Piece the pending render belongs to; set before each render so the result is written to the
     * right position.
     */
    public int currentPiecePosition;
    /**
     * Set while a render chain runs. A new filter or intensity then only sets restartChain, and the
     * running chain starts again at the first piece once its current piece is done.
     */
    public boolean chainRunning;
    public boolean restartChain;
    /**
     * Filter intensity applied to every render, set from the filter panel.
     */
    public float filterAlpha = 1f;
    /**
     * Kept at alpha 0 from init until an overlay is picked.
     */
    public ImageView overlayView;

    public StickerFragment stickerFragment;
    public StickerView stickerView;
    public TextFragment textFragment;
    public SeekBar radianSeekBar;
    public SeekBar paddingSeekBar;
    public ConstraintLayout adjustPanel;

    /**
     * Kept so a newly picked shape layout gets the radian the bar shows.
     */
    public float cornerRadian = DEFAULT_CORNER_RADIAN;

    /**
     * Kept so a newly picked shape layout gets the padding the bar shows.
     */
    public float shapePadding = DEFAULT_PIECE_PADDING;

    /**
     * Fonts are read from assets only once, on the first font dialog.
     */
    public boolean fontsLoaded = false;
    public ArrayList<Typeface> fontTypefaces = new ArrayList<>();
    public ArrayList<String> fontNames = new ArrayList<>();

    /**
     * Filter config per piece, used when one piece is rendered again after a crop or photo change;
     * applying a filter sets every entry to the same config.
     */
    public List<String> filterConfigs = new ArrayList<>();
    /**
     * Config the render chain applies to every piece; set only by applyFilterItem.
     */
    public String currentFilterConfig;
    public ProgressBar loadingProgress;

    public FrameLayout frameContainer;
    public ConstraintLayout captureContainer;
    public ConstraintLayout rootLayout;
    /**
     * Lets the GL library load named resources from the app's files folder; registered in init.
     */
    public CGENativeLibrary.LoadImageCallback loadImageCallback;
    public Toolbar toolbar;
    public LinearLayout bottomLayout;
    public CollageToolsView toolsView;
    public BottomDetailBar detailBar;
    public LinearLayout secondaryBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews looks up its views.
        setContentView(R.layout.activity_collage);
        bindViews();
        setupActionBar();
        toolsView.setRatioVisibility(View.GONE);
        toolsView.setOnCollageToolsClickListener(this);
        detailBar.setOnBottomDetailBarClickListener(this);
        loadingDialog = new LoadingDialog(this);
        // init runs last, after views are bound and the bars have listeners, since it reads the
        // views and starts loading.
        init();
    }
    /**
     * Every other method reads these fields, so this must run right after setContentView.
     */
    public final void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        rootLayout = findViewById(R.id.constraintLayout);
        bottomLayout = findViewById(R.id.bottomLayout);
        toolsView = findViewById(R.id.collageToolsView);
        detailBar = findViewById(R.id.businessBottomDetailBar);
        secondaryBar = findViewById(R.id.secondaryBottomLayout);
        puzzleView = findViewById(R.id.puzzleView);
        loadingProgress = findViewById(R.id.loadingProgress);
        overlayView = findViewById(R.id.overlayView);
        frameContainer = findViewById(R.id.frameContainer);
        captureContainer = findViewById(R.id.captureContainer);
        stickerView = findViewById(R.id.stickerView);

        adjustPanel = findViewById(R.id.adjustPanel);
        radianSeekBar = findViewById(R.id.radianSeekBar);
        paddingSeekBar = findViewById(R.id.paddingSeekBar);

        glImageView = findViewById(R.id.glImageView);
    }
    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        if (piecesPending) {
            piecesPending = false;
            // A pending run finds pieceBitmaps already built, so here on the main thread it skips
            // loading and only posts the cached bitmaps to the view again.
            prepareBitmaps();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The library keeps the callback statically; it would hold this screen after it closes.
        CGENativeLibrary.setLoadImageCallback(null, null);
    }

    public final void setupActionBar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            // The up arrow is handled as back in onOptionsItemSelected.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    /**
     * Each chain step runs on its own new thread, because the Glide get in loadPieceAt blocks
     * until the image is ready.
     */
    public final void loadPiecesAsync(int startPosition){
        new Thread(() -> loadPieceAt(startPosition)).start();
    }

    /**
     * Loads the path at this position, then hands it to the GL view with the current filter and
     * intensity; the render comes back through pieceRenderCallback to onPieceRendered and so to
     * onPieceBitmapReady.
     */
    private void loadPieceAt(int position) {
        try {
            // Both target sides below use the screen width, so the image is fitted to a square box
            // of that side.
            Point point = BitmapHelper.getInstance(CollageActivity.this).getScreenSize();
            Bitmap loadedBitmap = Glide.with(this)
                    .asBitmap()
                    .load(imagePaths.get(position))
                    .submit(point.x, point.x)
                    .get();
            // Stored before the render starts, because the callback receives only the bitmap and
            // reads the position from this field.
            currentPiecePosition = position;
            glImageView.setImageBitmap(loadedBitmap);
            glImageView.setFilterIntensity(filterAlpha);
            glImageView.setFilterWithConfig(currentFilterConfig);
            glImageView.getResultBitmap(pieceRenderCallback);
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            // The chain goes on without this photo, so the others are still rendered.
            currentPiecePosition = position;
            runOnUiThread(() -> onPieceBitmapReady(null));
        }
    }

    /**
     * Expects at least one image and uses only the first; the screen size is read on the caller's
     * thread before the worker starts.
     */
    public final void loadBackgroundAsync(ArrayList<Image> images) {
        Point point = BitmapHelper.getInstance(CollageActivity.this).getScreenSize();
        new Thread(() -> loadBackgroundFromImage(images, point)).start();
    }
    /**
     * Loads the image returned by the effect screen into the selected piece as it is, with no
     * render over it; an empty path only shows a message.
     */
    public final void loadEffectImage(String path) {
        if(TextUtils.isEmpty(path)){
            Toast.makeText(this, R.string.invalid_image, Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(() -> loadPieceImage(path)).start();
    }
    public final void loadPickedBackgroundAsync(ArrayList<Image> images){
        // An empty pick changes nothing; only the first image is used.
        if(images.size() > 0) {
            Point point = BitmapHelper.getInstance(CollageActivity.this).getScreenSize();
            new Thread(() -> loadPickedBackground(images, point)).start();
        }
    }
    public final void loadPiecesFromImages(ArrayList<Image> images) {
        // Screen size is read on the caller's thread; an empty pick starts no worker.
        Point point = BitmapHelper.getInstance(CollageActivity.this).getScreenSize();
        if(images.size() > 0) {
            new Thread(() -> loadImagesIntoPieces(images, point)).start();
        }
    }

    /**
     * One step of the filter chain started by startRenderChain. Each rendered piece starts the load
     * of the next position, so only one GL render is in flight at a time. The chain ends when
     * currentPiecePosition reaches the last entry of imagePaths, or starts again at the first piece
     * when restartChain is set. A null bitmap (a photo that did not load or render) leaves its
     * piece as it is.
     */
    private void onPieceBitmapReady(Bitmap loadedBitmap){
        if (isSingleImage){
            // In single-photo mode both entries of imagePaths feed piece 1, so the chain renders
            // twice and the result for the last entry is the one left on screen.
            if (loadedBitmap != null) replaceOriginalBitmap(loadedBitmap);
        } else {
            // pieceBitmaps can be shorter than imagePaths when a photo failed to load in
            // prepareBitmaps, so positions outside it are skipped.
            if(loadedBitmap != null && currentPiecePosition >= 0 && currentPiecePosition < pieceBitmaps.size()){
                // Remove then add at the same index swaps the entry in place and keeps the other
                // positions unchanged.
                pieceBitmaps.remove(currentPiecePosition);
                pieceBitmaps.add(currentPiecePosition, loadedBitmap);
                puzzleView.replacePiece(loadedBitmap, currentPiecePosition);
                puzzleView.refresh();
                puzzleView.requestLayout();
            }
        }
        // A requested restart takes priority over ending, so a filter picked during the last step
        // still reaches every piece.
        if (restartChain) {
            restartChain = false;
            loadPiecesAsync(FIRST_PIECE_INDEX);
        } else if (currentPiecePosition == imagePaths.size()-1) {
            // reach last image
            chainRunning = false;
            loadingProgress.setVisibility(View.GONE);
        } else {
            // Each finished piece starts the next one, so only one render is in flight.
            loadPiecesAsync(currentPiecePosition + 1);
        }
    }
    /**
     * Used only in single-photo mode, where the picked image becomes the blurred source of piece
     * 0.
     */
    private void applyPickedBackgroundBitmap(Bitmap bitmap){
        setSourceBitmap(bitmap);
    }
    private void applyPickedBackgroundDrawable(Drawable drawable){
        setBackgroundDrawable(drawable);
    }

    /**
     * Puts a cropped image back under the filter its piece already had; the render returns through
     * singleRenderCallback, and onFilterBitmapReady finishes the change.
     */
    private void applyFilteredPiece(Bitmap bitmap, String path){
        if(isSingleImage){
            // Assigned directly here; replaceOriginalBitmap runs later, from applyBlurFilter, once
            // the render returns.
            originalBitmap=bitmap;
            // Entry 1 is the photo's path in single-photo mode, so only that entry changes.
            imagePaths.remove(1);
            imagePaths.add(1, path);
            glImageView.setImageBitmap(originalBitmap);
            glImageView.setFilterIntensity(filterAlpha);
            // Single-photo mode reads its filter from entry 0, which both setPieceFilterConfig and
            // applyFilterItem fill.
            String config = filterConfigs.get(0);
            glImageView.setFilterWithConfig(config);
            glImageView.getResultBitmap(singleRenderCallback);
        }
        else {
            int position = puzzleView.getHandlingPiecePosition();
            // With no selected piece, or a position that has no bitmap, nothing changes, not even
            // the path.
            if (position < 0 || position >= pieceBitmaps.size()) return;
            imagePaths.remove(position);
            imagePaths.add(position, path);
            glImageView.setImageBitmap(bitmap);
            glImageView.setFilterIntensity(filterAlpha);
            String config = filterConfigs.get(position);
            glImageView.setFilterWithConfig(config);
            glImageView.getResultBitmap(singleRenderCallback);
        }
    }
    /**
     * Shows an image exactly as the effect screen returned it and records its path for the piece.
     */
    private void replacePieceBitmap(Bitmap bitmap, String path){
        if(isSingleImage){
            // Single-photo mode replaces only the photo piece; the blurred background stays as it
            // was.
            replaceOriginalBitmap(bitmap);
            imagePaths.remove(1);
            imagePaths.add(1, path);
        }
        else {
            int position = puzzleView.getHandlingPiecePosition();
            if (position < 0 || position >= pieceBitmaps.size()) return;
            pieceBitmaps.remove(position);
            pieceBitmaps.add(position, bitmap);
            puzzleView.replace(bitmap, path);
            imagePaths.remove(position);
            imagePaths.add(position, path);
        }
    }
    /**
     * Writes a render made after a crop or photo change into the piece selected now; the caller
     * stored the path in imagePaths already, so the view gets an empty path.
     */
    private void setPieceBitmap(Bitmap bitmap){
        int position = puzzleView.getHandlingPiecePosition();
        pieceBitmaps.remove(position);
        pieceBitmaps.add(position, bitmap);
        puzzleView.replace(bitmap, "");
    }
    /**
     * Runs on a worker thread; Glide's get blocks here, and each result is posted to the main
     * thread, the only place where views are changed.
     */
    private void loadPickedBackground(ArrayList<Image> images, Point point) {
        try {
            // Single-photo mode blurs the picked image into piece 0; otherwise it becomes the
            // puzzle view's background drawable.
            if(isSingleImage){
                Bitmap loadedBitmap = Glide.with(this)
                        .asBitmap()
                        .load(images.get(0).path)
                        .submit(point.x,point.x)
                        .get();
                runOnUiThread(() -> {
                    applyPickedBackgroundBitmap(loadedBitmap);
                });
            }
            else {
                Drawable loadedDrawable = Glide.with(this)
                        .asDrawable()
                        .load(images.get(0).path)
                        .submit(point.x,point.x)
                        .get();
                runOnUiThread(() -> {
                    applyPickedBackgroundDrawable(loadedDrawable);
                });
            }
        } catch (InterruptedException | ExecutionException e) {
            // A failed load is only logged and the background stays as it was.
            e.printStackTrace();
        }
    }
    /**
     * Replaces a photo with the first picked image and renders it under that piece's stored filter
     * through singleRenderCallback.
     */
    private void loadImagesIntoPieces(ArrayList<Image> images, Point point) {
        try {
            Bitmap loadedBitmap = Glide.with(this)
                    .asBitmap()
                    .load(images.get(0).path)
                    .submit(point.x, point.x)
                    .get();
            if (isSingleImage) {
                // Two entries of the same image, so fillImagePaths rebuilds the two paths
                // single-photo mode uses.
                selectedImages.clear();
                selectedImages.add(images.get(0));
                selectedImages.add(images.get(0));
                imagePaths.clear();
                fillImagePaths(selectedImages);
                glImageView.setImageBitmap(loadedBitmap);
                glImageView.setFilterIntensity(filterAlpha);
                String config = filterConfigs.get(0);
                glImageView.setFilterWithConfig(config);
                // The render ends in applyBlurFilter, so both the photo piece and the blurred
                // background come from the new photo.
                glImageView.getResultBitmap(singleRenderCallback);
            } else {
                int position = puzzleView.getHandlingPiecePosition();
                // With no selected piece nothing is replaced.
                if (position < 0) return;
                selectedImages.remove(position);
                selectedImages.add(position, images.get(0));
                imagePaths.remove(position);
                imagePaths.add(position, images.get(0).path);
                // The image and path are stored even when the position has no bitmap; only the
                // render is skipped then.
                if (position < pieceBitmaps.size()){
                    glImageView.setImageBitmap(loadedBitmap);
                    glImageView.setFilterIntensity(filterAlpha);
                    String config = filterConfigs.get(position);
                    glImageView.setFilterWithConfig(config);
                    glImageView.getResultBitmap(singleRenderCallback);
                }
            }

        } catch (InterruptedException | ExecutionException e) {
            // Load failures are only logged; the lists keep their old entries.
            e.printStackTrace();
        }
    }
    /**
     * Appends each image's path, so a list of images a, b gives [a, b].
     */
    public final void fillImagePaths(List<Image> list) {
        if (list == null) return;
        for (int i = 0; i < list.size(); i++) {
            imagePaths.add(list.get(i).path);
        }
        // A single photo needs two paths, one per piece, so [a] becomes [a, a]; a null list adds
        // nothing.
        if(imagePaths.size()==1 ) imagePaths.add(list.get(0).path);
    }
    /**
     * Runs on a worker thread; the loaded image reaches replacePieceBitmap on the main thread, and
     * a failure shows an error message there.
     */
    private void loadPieceImage(String path){
        Point point = BitmapHelper.getInstance(CollageActivity.this).getScreenSize();
        try {
            Bitmap loadedBitmap = Glide.with(this)
                    .asBitmap()
                    .load(path)
                    .submit(point.x,point.x)
                    .get();
            runOnUiThread(() -> {
                replacePieceBitmap(loadedBitmap, path);
            });
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(this, R.string.load_image_error, Toast.LENGTH_SHORT).show());
        }
    }
    /**
     * One empty config per image, meaning no filter yet; a single photo gets one entry, which is
     * the one single-photo mode reads.
     */
    public final void fillFilterConfigs(List<Image> list) {
        if (list== null) return;
        for (int i = 0; i < list.size(); i++) {
            filterConfigs.add("");
        }
    }

    /**
     * Runs on a worker thread; the cropped image reaches applyFilteredPiece on the main thread,
     * and a failure shows an error message.
     */
    private void loadFilteredImage(String path){
        Point point = BitmapHelper.getInstance(CollageActivity.this).getScreenSize();
        try {
            Bitmap loadedBitmap = Glide.with(this)
                    .asBitmap()
                    .load(path)
                    .submit(point.x,point.x)
                    .get();
            runOnUiThread(() -> {
                applyFilteredPiece(loadedBitmap, path);
            });
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(this, R.string.load_image_error, Toast.LENGTH_SHORT).show());
        }
    }
    /**
     * An empty crop path only shows an error; otherwise loading moves to a worker thread.
     */
    public final void loadCroppedImage(String path) {
        if(TextUtils.isEmpty(path)){
            Toast.makeText(this, R.string.load_image_error, Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(() -> loadFilteredImage(path)).start();
    }
    /**
     * The progress bar stays until the step prepareBitmaps posts hides it, or until onStart runs
     * that step if the screen was stopped.
     */
    public final void loadPuzzleBitmaps(){
        loadingProgress.setVisibility(View.VISIBLE);
        new Thread(this::prepareBitmaps).start();
    }
    /**
     * Loads the first image at screen-width size; on the main thread it becomes the blur source of
     * piece 0 and the background panel refreshes.
     */
    private void loadBackgroundFromImage(ArrayList<Image> images, Point point) {
        try {
            Bitmap loadedBitmap = Glide.with(this)
                    .asBitmap()
                    .load(images.get(0).path)
                    .submit(point.x,point.x)
                    .get();
            runOnUiThread(() -> {
                applyBitmapToBackground(loadedBitmap);
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }
    public final void refreshBlurPreview(){
        Bitmap filteredBitmap = CGENativeLibrary.filterImage_MultipleEffects(originalBitmap, "#unpack @blur lerp " + blurLevel, 1f);
        // Only the panel's preview changes here; the collage itself is not touched.
        backgroundFragment.setPreviewBitmap(filteredBitmap);
    }
    /**
     * Re-blurs the current source into piece 0. refreshBlurPreview then updates the panel preview
     * from originalBitmap at the same level.
     */
    public final void applyBlurLevel(float blurLevel) {
        filteredBitmap = CGENativeLibrary.filterImage_MultipleEffects(sourceBitmap, "#unpack @blur lerp " + blurLevel, 1f);
        puzzleView.replacePiece(filteredBitmap, 0);
        puzzleView.invalidate();
        // Keeps pieceBitmaps[0] in step with the blurred piece, so a later layout change shows
        // this level.
        pieceBitmaps.remove(0);
        pieceBitmaps.add(0, filteredBitmap);
    }
    /**
     * Finishes a crop or photo change in single-photo mode: the rendered image becomes the photo
     * piece and the source of the blurred background.
     */
    private void applyBlurFilter(Bitmap bitmap){
        replaceOriginalBitmap(bitmap);
        setSourceBitmap(bitmap);
        filteredBitmap = CGENativeLibrary.filterImage_MultipleEffects(originalBitmap, "#unpack @blur lerp " + blurLevel, 1f);
        // A new panel instance is made with the new preview; the background tool shows it the next
        // time it is opened with showFragment.
        backgroundFragment = BackgroundFragment.newInstance(filteredBitmap);
    }
    /**
     * Shows bitmap as photo piece 1 in single-photo mode and keeps a mutable copy of it, so the
     * caller's bitmap is not the one held.
     */
    public final void replaceOriginalBitmap(Bitmap bitmap) {
        // The first photo is also the source the background is blurred from: it stays.
        if (originalBitmap != null && originalBitmap != sourceBitmap){
            try {
                originalBitmap.recycle();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // Bitmap.copy makes a new bitmap, which is also what the puzzle view gets.
        originalBitmap = bitmap.copy(bitmap.getConfig(), true);
        puzzleView.replacePiece(originalBitmap, 1);
        puzzleView.refresh();
        // With two entries, [background, photo] becomes [background] and then [background, new],
        // so the append lands at index 1; the list must hold exactly two entries for that.
        pieceBitmaps.remove(1);
        pieceBitmaps.add(this.originalBitmap);
    }
    /**
     * Blurs the picked image into piece 0 and refreshes the panel's preview.
     */
    private void applyBitmapToBackground(Bitmap bitmap) {
        setSourceBitmap(bitmap);
        backgroundFragment.refresh();
    }
    /**
     * Fills a screen-width square with the colour and puts it straight into piece 0, without blur.
     */
    public final void applySolidBackground(String color) {
        int screenSize = BitmapHelper.getInstance(this).getScreenSize().x;
        Bitmap colorBitmap = Bitmap.createBitmap(screenSize, screenSize, Bitmap.Config.ARGB_8888);
        // Color.parseColor throws IllegalArgumentException for a string it cannot read.
        colorBitmap.eraseColor(android.graphics.Color.parseColor(color));
        // sourceBitmap is left as it was, so a later blur change draws piece 0 from the earlier
        // source instead of this colour.
        filteredBitmap = colorBitmap;
        puzzleView.replacePiece(filteredBitmap, 0);
        puzzleView.refresh();
        pieceBitmaps.remove(0);
        pieceBitmaps.add(0, filteredBitmap);
    }
    public final void applyBackgroundImage(Background background) {
        if (isSingleImage){
            Point point = BitmapHelper.getInstance(CollageActivity.this).getScreenSize();
            // Single-photo mode reads the stored background file, scales it to a screen-width
            // square and blurs it into piece 0.
            Bitmap bitmap = BitmapFactory.decodeFile(PhotoFiles.getBackgroundPath(this, background));
            // The false flag scales without bilinear filtering.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, point.x, point.x, false);
            setSourceBitmap(scaledBitmap);
            backgroundFragment.refresh();
        }
        else{
            // With several photos the stored file becomes the puzzle view's background drawable,
            // with no blur.
            setBackgroundDrawable(Drawable.createFromPath(PhotoFiles.getBackgroundPath(this, background)));
        }
    }
    /**
     * Sets the view's background colour; a drawable set earlier by setBackgroundDrawable is
     * replaced.
     */
    public final void setBackgroundColorValue(String colorString){
        puzzleView.setBackgroundColor(Color.parseColor(colorString));
    }
    public final void setShapeBorderColor(String colorString){
        // Ignored unless the current layout is a RadianPuzzleLayout.
        if(puzzleLayout instanceof RadianPuzzleLayout){
            puzzleView.setShapeBorderColor(Color.parseColor(colorString));
            puzzleView.invalidate();
        }
    }
    public final void setBackgroundDrawable(Drawable drawable){
        puzzleView.setBackground(drawable);
    }
    public final void setShapeBorderDrawable(Drawable drawable){
        // Ignored unless the current layout is a RadianPuzzleLayout.
        if(puzzleLayout instanceof RadianPuzzleLayout){
            puzzleView.setShapeBorderBitmap(drawable);
            puzzleView.invalidate();
        }
    }
    /**
     * Makes bitmap the blur source and puts its blurred copy at the current blurLevel into piece
     * 0, so a later level change can blur the same source again.
     */
    public final void setSourceBitmap(Bitmap bitmap){
        sourceBitmap = bitmap;
        filteredBitmap = CGENativeLibrary.filterImage_MultipleEffects(sourceBitmap, "#unpack @blur lerp " + blurLevel, 1f);
        puzzleView.replacePiece(filteredBitmap, 0);
        puzzleView.refresh();
        pieceBitmaps.remove(0);
        pieceBitmaps.add(0,filteredBitmap);
    }
    public final void setPieceFilterConfig(String config){
        // Single-photo mode keeps exactly one entry, so [a, a] left by applyFilterItem becomes
        // [config]; otherwise only the selected piece's entry changes.
        if(isSingleImage){
            filterConfigs.clear();
            filterConfigs.add(config);
        }
        else {
            int position = puzzleView.getHandlingPiecePosition();
            filterConfigs.remove(position);
            filterConfigs.add(position, config);
        }
    }

    /**
     * Reads the photo list from the intent, fills the per-piece lists, makes the panels, picks
     * single-photo or multi-photo mode, registers the GL resource loader, then builds the puzzle,
     * sticker and GL views.
     */
    public final void init() {
        overlayView.setImageAlpha(0);
        // The intent must carry this list; every step below reads it.
        selectedImages = getIntent().getParcelableArrayListExtra("list_image");
        fillImagePaths(selectedImages);
        fillFilterConfigs(selectedImages);
        layoutFragment = LayoutPickerFragment.newInstance(selectedImages.size());
        filterFragment = FilterFragment.newInstance();
        // Uses the list size directly, because isSingleImage is assigned only further down.
        pieceToolsFragment = ImageDetailFragment.newInstance(selectedImages.size()==1);
        // Starts at 10 and the corner panel at 0, the padding and radian setupPuzzleView gives the
        // puzzle view.
        borderFragment = BorderFragment.newInstance(10);
        cornerFragment = CornerFragment.newInstance(0);
        overlayFragment = OverlayFragment.newInstance();
        if(!isSingleImage) {
            backgroundFragment = BackgroundFragment.newInstance(null);
        }

        shapeColorFragment = ColorListFragment.newInstance();
        stickerFragment = StickerFragment.newInstance();

        // Must be set before setupPuzzleView, whose loading and tap handling read it.
        isSingleImage = selectedImages.size()==1;

        if (isSingleImage) {
            // The radian and padding bars and the shape colour tool appear only with one photo.
            adjustPanel.setVisibility(View.VISIBLE);
            toolsView.setShapeColorVisibility(View.VISIBLE);
            setupSeekBars();
            // Piece swapping is off, so piece 0 stays the background and piece 1 the photo.
            puzzleView.setCanSwap(false);
        } else {
            adjustPanel.setVisibility(View.GONE);
            toolsView.setShapeColorVisibility(View.GONE);
        }

        // The GL library asks for named resources through loadImage; each name is resolved inside
        // the app's private files folder, and a missing or unopenable file gives null.
        loadImageCallback = new CGENativeLibrary.LoadImageCallback() {
            @Override
            public Bitmap loadImage(String name, Object arg) {
                Log.i("libCGE_java", "Loading file: " + name);
                FileInputStream is;
                File file = new File(getFilesDir(), name);
                if (file.exists()) {
                    try {
                        is = new FileInputStream(file);
                    } catch (IOException e) {
                        Log.e("libCGE_java", "Can not open file " + name);
                        return null;
                    }
                    // BitmapFactory.decodeStream gives null when the data cannot be decoded, and
                    // that null is passed on.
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
                    // The library has finished with the bitmap it got from loadImage, so it is
                    // recycled here.
                    bmp.recycle();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

            }
        };
        // Given to the filter panel and to the library's global slot, which onDestroy clears.
        filterFragment.setLoadImageCallback(loadImageCallback);
        CGENativeLibrary.setLoadImageCallback(this.loadImageCallback, null);
        // The puzzle view is set up before setupGlView assigns the render callbacks; those are
        // first used only when a render starts later.
        setupPuzzleView();
        setupStickerView();
        setupGlView();
    }
    /**
     * Installs the first layout for the photo count, styles the view, wires piece taps to the
     * piece tools, then starts loading bitmaps.
     */
    public final void setupPuzzleView(){
        puzzleLayout = getPuzzleLayout(selectedImages.size());
        // Without a layout for this count nothing is set up and no bitmaps load.
        if(puzzleLayout==null) return;

        // Shape layouts take the current padding and radian, the values the bars show.
        if (puzzleLayout instanceof ShapePuzzleLayout){
            ((ShapePuzzleLayout) puzzleLayout).setPadding(shapePadding);
            ((ShapePuzzleLayout) puzzleLayout).setRadian(cornerRadian);
        }

        puzzleView.setPuzzleLayout(puzzleLayout);
        puzzleView.setTouchEnable(true);
        puzzleView.setNeedDrawLine(true);
        puzzleView.setNeedDrawOuterLine(true);

        puzzleView.setPiecePadding(DEFAULT_PIECE_PADDING);
        puzzleView.setPieceRadian(0);
        puzzleView.setLineColor(getResources().getColor(android.R.color.transparent));
        puzzleView.setBackgroundColor(Color.WHITE);
        puzzleView.setSelectedLineColor(Color.BLACK);
        puzzleView.setHandleBarColor(Color.BLACK);
        // Duration of the view's piece animations, in milliseconds.
        puzzleView.setAnimateDuration(300);

        // Piece taps open the per-image tool panel. canSelectPiece blocks further taps until the
        // panel closes through onBackPressed or onRightClick. In single-image mode the
        // background piece cannot be selected.
        puzzleView.setOnPieceSelectedListener((puzzlePiece, position) -> {
            if (!canSelectPiece) return;
            if (isSingleImage && position == FIRST_PIECE_INDEX) return;
            canSelectPiece = false;
            currentTool = FrameCategory.TOOLS_TYPE;
            detailBar.setTitle(currentTool.getDisplayName(this));
            showFragment(pieceToolsFragment);
            applyToolConstraints();
            hasChanges = true;
        });

        // Loading starts only after the layout is set, since prepareBitmaps reads its area count.
        loadPuzzleBitmaps();
    }

    /**
     * Takes the first layout PuzzleUtils offers for this photo count.
     */
    public final PuzzleLayout getPuzzleLayout(int size) {
        return PuzzleUtils.getLayouts(size).get(0);
    }

    /**
     * Builds pieceBitmaps on a worker thread, then posts the step that fills the puzzle view; the
     * bitmaps always reach the view on the main thread.
     */
    public final void prepareBitmaps() {
        Point point = BitmapHelper.getInstance(CollageActivity.this).getScreenSize();

        // pieceBitmaps is built only on the first call. Later calls, such as after a layout change
        // in onPuzzleLayoutSelected, skip loading and only hand the cached bitmaps to the new layout.
        if (pieceBitmaps == null) {
            pieceBitmaps = new ArrayList<>();
            if(isSingleImage){
                try {
                    // A photo held from before is recycled ahead of the new load.
                    if (originalBitmap != null){
                        try {
                            originalBitmap.recycle();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }

                    Bitmap loadedBitmap = Glide.with(this)
                            .asBitmap()
                            .load(selectedImages.get(0).path)
                            .submit(point.x, point.x)
                            .get();
                    // The same bitmap serves as photo and blur source; replaceOriginalBitmap
                    // checks for that identity and does not recycle it.
                    sourceBitmap = originalBitmap = loadedBitmap;
                    if (filteredBitmap != null){
                        try {
                            filteredBitmap.recycle();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }

                    // Blurs at a fixed 1.0, the same as the default blurLevel.
                    filteredBitmap = CGENativeLibrary.filterImage_MultipleEffects(originalBitmap, "#unpack @blur lerp " + 1.0, 1f);


                    // Replaces the background panel init made with one holding the blurred
                    // preview.
                    backgroundFragment = BackgroundFragment.newInstance(filteredBitmap);

                    // Pieces get copies, so later recycling of originalBitmap or filteredBitmap
                    // does not affect the bitmaps the puzzle holds.
                    pieceBitmaps.add(filteredBitmap.copy(filteredBitmap.getConfig(), true));
                    pieceBitmaps.add(originalBitmap.copy(originalBitmap.getConfig(), true));

                } catch (InterruptedException | ExecutionException e) {
                    // A failure leaves the list empty, and the posted step then closes the screen.
                    e.printStackTrace();
                }
            }
            else {
                // Target side by count: up to 3 photos use the screen width, 4 or 5 use 500, 6 or
                // more use 300.
                int target = point.x;
                if (selectedImages.size() > 5) {
                    target = 300;
                } else if (selectedImages.size() > 3) {
                    target = 500;
                }
                for (int i = 0; i < selectedImages.size(); i++) {
                    try {
                        Bitmap piece = Glide.with(this)
                                .asBitmap()
                                .load(selectedImages.get(i).path)
                                .submit(target, target)
                                .get();
                        pieceBitmaps.add(piece);
                    } catch (InterruptedException | ExecutionException e) {
                        // A photo that fails is skipped, so the list can end up shorter than
                        // selectedImages.
                        e.printStackTrace();
                    }
                }
            }
        }

        // The smaller of bitmaps and layout areas: 5 bitmaps in a 3-area layout give 3, 2 bitmaps
        // in a 3-area layout give 2.
        int itemCount = pieceBitmaps.size() > puzzleLayout.getAreaCount() ? puzzleLayout.getAreaCount() : pieceBitmaps.size();
        runOnUiThread(() -> {
            // The result is posted from the loader thread. It is applied only while the activity
            // is started; a load that finishes after onStop is applied from onStart instead.
            if (!isStarted) {
                piecesPending = true;
            } else if (itemCount == 0) {
                // Not one photo could be read: there is nothing to edit.
                Toast.makeText(this, R.string.load_image_error, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // With fewer bitmaps than areas, they repeat in order: 2 bitmaps in 3 areas give
                // pieces 0, 1, 0.
                if (pieceBitmaps.size() < puzzleLayout.getAreaCount()) {
                    for (int i = 0; i < puzzleLayout.getAreaCount(); i++) {
                        puzzleView.addPiece(pieceBitmaps.get(i % itemCount));
                    }
                } else {
                    // Otherwise the whole list is passed in.
                    puzzleView.addPieces(pieceBitmaps);
                }
                loadingProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The GL view stays invisible at alpha 0; here it only renders filtered bitmaps and returns
     * them through the two callbacks.
     */
    public final void setupGlView() {
        glImageView.setAlpha(0f);
        glImageView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
        pieceRenderCallback = this::onPieceRendered;
        singleRenderCallback = this::onFilterBitmapReady;

    }

    /**
     * Each bar gets its starting progress before its listener, so the initial value does not
     * trigger an update.
     */
    public final void setupSeekBars(){
        radianSeekBar.setProgress((int) (DEFAULT_CORNER_RADIAN*100));
        radianSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                float progressFloat = (float) i;
                float maxFloat = (float) seekBar.getMax();
                // Progress is taken as a share of the bar's maximum: 35 of 100 gives a radian of
                // 0.35.
                cornerRadian = progressFloat*1f/maxFloat;
                applyCornerRadian(cornerRadian);
                hasChanges = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Default padding 10 of 30 gives 33.3, cut to 33 by the int cast.
        paddingSeekBar.setProgress((int) (shapePadding/MAX_SHAPE_PADDING*100f));
        paddingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                float progressFloat = (float) i;
                // This bar is read as 0 to 100: progress 50 gives 0.5 times 30, a padding of 15.
                shapePadding = progressFloat*1f/100f*MAX_SHAPE_PADDING;
                puzzleView.setShapePadding(shapePadding);
                hasChanges = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
    /**
     * Applies only to RadianPuzzleLayout: the layout takes the new radian and is recomputed before
     * the view redraws.
     */
    public final void applyCornerRadian(float radian){
        if(puzzleLayout instanceof RadianPuzzleLayout){
            ((RadianPuzzleLayout) puzzleLayout).setRadian(radian);
            ((RadianPuzzleLayout) puzzleLayout).updateLayout();
            puzzleView.refresh();
        }
    }

    @Override
    public void onPuzzleLayoutSelected(PuzzleLayout layout, int position) {
        // Picking the layout already in use changes nothing.
        if (layout == puzzleLayout) return;
        if(layout instanceof ShapePuzzleLayout){
            // A shape layout is taken again from PuzzleUtils by picker position and given the
            // current padding and radian.
            puzzleLayout = PuzzleUtils.getShapeLayout(position);
            ((ShapePuzzleLayout) puzzleLayout).setPadding(shapePadding);
            ((ShapePuzzleLayout) puzzleLayout).setRadian(cornerRadian);
        }
        else {
            puzzleLayout = layout;
        }
        puzzleView.setPuzzleLayout(puzzleLayout);
        // pieceBitmaps already exists, so this only hands the cached bitmaps to the new layout.
        loadPuzzleBitmaps();
    }

    /**
     * Used by both constraint changes: 350 ms with an anticipate-overshoot curve of tension 1, so
     * the bars pull back a little, move, and overshoot their end before settling.
     */
    public static Transition createChangeBoundsTransition() {
        final int OVERSHOOT_TENSION = 1;
        Transition changeBounds = new ChangeBounds();
        changeBounds.setDuration(350);
        changeBounds.setInterpolator(new AnticipateOvershootInterpolator(OVERSHOOT_TENSION));
        return changeBounds;
    }

    /**
     * Gives stickers delete, zoom, flip and edit icons and links sticker events to the text and
     * sticker panels.
     */
    public final void setupStickerView() {
        BitmapStickerIcon deleteIcon =
                new BitmapStickerIcon(ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.ic_close_black_24dp), 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        BitmapStickerIcon zoomIcon =
                new BitmapStickerIcon(ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.ic_image_aspect_ratio_black_24dp), 3);
        zoomIcon.setIconEvent(new ZoomIconEvent());
        BitmapStickerIcon flipIcon =
                new BitmapStickerIcon(ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.ic_flip_black_24dp), 1);
        flipIcon.setIconEvent(new FlipIconEvent());
        BitmapStickerIcon editIcon =
                new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_edit_text), 2);
        // The edit icon opens the panel that fits the current sticker when the touch is lifted.
        editIcon.setIconEvent(new StickerIconEvent() {
            @Override
            public void onActionUp(StickerView stickerView, MotionEvent event) {
                Sticker currentSticker = stickerView.getCurrentSticker();
                if (currentSticker instanceof TextSticker) {
                    // Text stickers open the text panel filled from the sticker; puzzle touch is
                    // off and the piece selection cleared, so taps go to stickers.
                    currentTool = FrameCategory.TEXT_TYPE;
                    textFragment = TextFragment.newInstance(new TextInfo((TextSticker) currentSticker));
                    showFragment(textFragment);
                    applyToolConstraints();
                    puzzleView.setTouchEnable(false);
                    puzzleView.clearHandlingPieces();
                    stickerView.setSelected(true);
                } else if (stickerView.getCurrentSticker() instanceof DrawableSticker) {
                    // currentTool is reset first, so onStickerSelected's check lets the sticker
                    // panel open.
                    currentTool = FrameCategory.UNKNOWN;
                    onStickerSelected();
                    stickerView.setSelected(true);
                }
            }

            @Override
            public void onActionDown(StickerView stickerView, MotionEvent event) {

            }

            @Override
            public void onActionMove(StickerView stickerView, MotionEvent event) {

            }
        });

        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon, editIcon));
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
                // Deleting a sticker while its panel is open closes the panel; with a panel open,
                // onBackPressed only closes it.
                if (currentTool == FrameCategory.STICKER_TYPE || currentTool == FrameCategory.TEXT_TYPE)
                    onBackPressed();
            }

            @Override
            public void onStickerTouchOutside() {
                // Only the sticker panel closes on a tap outside; the text panel stays open.
                if (currentTool == FrameCategory.STICKER_TYPE) {
                    onBackPressed();
                }
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                if (sticker instanceof DrawableSticker) {
                    // Marks the sticker tool current without opening its panel, so a later tap
                    // outside or a delete goes through the back path.
                    currentTool = FrameCategory.STICKER_TYPE;
                } else if (sticker instanceof TextSticker) {
                    currentTool = FrameCategory.TEXT_TYPE;
                    textFragment = TextFragment.newInstance(new TextInfo((TextSticker) sticker));
                    showFragment(textFragment);
                    applyToolConstraints();
                    puzzleView.setTouchEnable(false);
                    puzzleView.clearHandlingPieces();
                }
            }

            @Override
            public void onStickerDragStarted(@NonNull Sticker sticker) {

            }
        });
    }

    /**
     * The save dialog's positive button: the screen stays open and saveCollage runs.
     */
    private void onSaveConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        saveCollage();
    }

    /**
     * Draws captureContainer into a new photo file; on success it opens the share screen and
     * clears hasChanges.
     */
    public final void saveCollage() {
        loadingProgress.setVisibility(View.VISIBLE);
        String savePath = PhotoFiles.createNewPhotoPath();
        // No path could be made: the save stops with an error message.
        if (TextUtils.isEmpty(savePath)){
            loadingProgress.setVisibility(View.GONE);
            Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Clears the sticker selection before captureContainer is drawn into the file.
        stickerView.unselectSticker();
        // Quality is 100; the callback ends the progress bar either way.
        PhotoFiles.saveViewAsImage(captureContainer, savePath, 100, new LoadCallback() {
                    @Override
                    public void onFailure() {
                        loadingProgress.setVisibility(View.GONE);
                        Toast.makeText(CollageActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess() {
                        loadingProgress.setVisibility(View.GONE);
                        Toast.makeText(CollageActivity.this, getString(R.string.saved_to)+savePath, Toast.LENGTH_SHORT).show();

                        try {
                            // The share screen is looked up by class name at run time; if that
                            // class is not present, the error is logged and this screen stays.
                            Intent intent = new Intent(CollageActivity.this, Class.forName("com.telretor.ghostphoto.ui.share.ShareActivity"));
                            Uri data = Uri.fromFile(new File(savePath));
                            intent.setData(data);
                            startActivity(intent);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }

                        // With no pending changes, the next back with no panel open leaves without
                        // the save dialog.
                        hasChanges = false;
                    }
                });
    }
    /**
     * Discard deletes temporary files and closes the screen without saving.
     */
    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        PhotoFiles.clearTempFiles(CollageActivity.this);
        finish();
    }

    /**
     * Takes the tapped tool from the tools view; puzzle touch stays off until Done or back closes
     * the panel.
     */
    public final void beginToolSwitch() {
        currentTool = toolsView.getType();
        puzzleView.setTouchEnable(false);
        detailBar.setTitle(currentTool.getDisplayName(this));
    }


    /**
     * Moves the toolbar up past the top edge with its bottom on the parent's top at margin 10, the
     * main bottom bar below the screen, and the secondary bar up to the screen's bottom edge; 0 is
     * ConstraintSet.PARENT_ID.
     */
    public final void applyToolConstraints() {
        constraintSet.clone(rootLayout);

        constraintSet.clear(toolbar.getId(), ConstraintSet.TOP);
        constraintSet.connect(toolbar.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.TOP,10);
        constraintSet.clear(bottomLayout.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(bottomLayout.getId(), ConstraintSet.TOP, 0, ConstraintSet.BOTTOM);
        constraintSet.clear(secondaryBar.getId(), ConstraintSet.TOP);
        constraintSet.connect(secondaryBar.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);

        // The transition must start before applyTo, so it records the old bounds and animates to
        // the new ones.
        TransitionManager.beginDelayedTransition(rootLayout, createChangeBoundsTransition());
        constraintSet.applyTo(rootLayout);
    }
    /**
     * Undoes applyToolConstraints: toolbar back at the top, main bottom bar at the bottom,
     * secondary bar below the screen.
     */
    public final void resetConstraints() {
        constraintSet.clone(rootLayout);

        constraintSet.clear(toolbar.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(toolbar.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP);
        constraintSet.clear(bottomLayout.getId(), ConstraintSet.TOP);
        constraintSet.connect(bottomLayout.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
        constraintSet.clear(secondaryBar.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(secondaryBar.getId(), ConstraintSet.TOP, 0, ConstraintSet.BOTTOM);

        TransitionManager.beginDelayedTransition(rootLayout, createChangeBoundsTransition());
        constraintSet.applyTo(rootLayout);
    }

    /**
     * Replaces any panel in frameContainer; commit is carried out later on the main thread, not at
     * once.
     */
    public final void showFragment(Fragment fragment){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frameContainer, fragment);
        ft.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_collage, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow behaves like back; save runs at once, without the dialog.
        if(id == android.R.id.home){
            onBackPressed();
        } else if(id == R.id.action_save){
            saveCollage();
        }
        return true;
    }

    /**
     * With a panel open, back only closes it; with none open, it asks to save while hasChanges is
     * set, or else deletes temporary files and leaves.
     */
    @Override
    public void onBackPressed() {
        if (!currentTool.isSameType(FrameCategory.UNKNOWN)){
            resetConstraints();
            // Closing the piece tools clears the piece selection and allows piece taps again.
            if (currentTool.isSameType(FrameCategory.TOOLS_TYPE)) {
                puzzleView.clearHandlingPieces();
                canSelectPiece = true;
            }
            puzzleView.setTouchEnable(true);
            currentTool = FrameCategory.UNKNOWN;
        }
        else {
            if(hasChanges){
                // Save saves and stays, discard deletes temporary files and leaves, cancel keeps
                // editing.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.save_dialog_title)
                        .setMessage(R.string.save_dialog_message)
                        .setPositiveButton(R.string.save, (dialog, which) -> {
                            onSaveConfirmed(dialog, which);
                        })
                        .setNegativeButton(R.string.discard, (dialog, which) -> {
                            onDiscardConfirmed(dialog, which);
                        })
                        .setNeutralButton(R.string.cancel, (dialog, which) -> {
                            dialog.cancel();
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                PhotoFiles.clearTempFiles(this);
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onFilterClicked(FilterAdapter adapter, FilterItem item, int position, View container) {
        // Passes the list position on, which marks the item as downloaded if a download is needed.
        onFilterSelected(item, position);
    }

    // Bottom detail bar
    @Override
    public void onRightClick() {
        // Done closes any panel the same way as back, and also clears the sticker selection.
        resetConstraints();
        if (currentTool.isSameType(FrameCategory.TOOLS_TYPE)) {
            puzzleView.clearHandlingPieces();
            canSelectPiece = true;
        }
        currentTool = FrameCategory.UNKNOWN;
        puzzleView.setTouchEnable(true);
        stickerView.unselectSticker();
    }

    @Override
    public void onLeftClick() {
        // Cancelling the overlay panel also hides the overlay preview. Everything else is the same
        // as Done.
        if (currentTool.isSameType(FrameCategory.OVERLAY_TYPE)) {
            overlayView.setImageAlpha(0);
        }
        // Apart from the overlay case, cancel runs the same steps as Done.
        onRightClick();
    }

    // The colour list's done button closes its panel as Done does.
    @Override
    public void onDone() {
        onRightClick();
    }

    // CollageToolsView
    @Override
    public void onLayoutSelected() {
        // Every panel handler below follows these steps: log the tap, and only when that panel is
        // not already open mark changes, switch tools, show the panel and slide the bars.
        logToolClick("tool_layout", "Tool Layout");
        if (!currentTool.isSameType(FrameCategory.LAYOUT_TYPE)) {
            hasChanges = true;
            beginToolSwitch();
            showFragment(layoutFragment);
            applyToolConstraints();
        }
    }
    @Override
    public void onFilterSelected() {
        logToolClick("tool_filter_all", "Filter All");
        if (!currentTool.isSameType(FrameCategory.FILTER_TYPE)) {
            hasChanges = true;
            beginToolSwitch();
            showFragment(filterFragment);
            applyToolConstraints();
        }
    }
    @Override
    public void onBackgroundSelected() {
        logToolClick("tool_background", "Tool Background");
        if (!currentTool.isSameType(FrameCategory.BACKGROUND_TYPE)) {
            hasChanges = true;
            beginToolSwitch();
            showFragment(backgroundFragment);
            applyToolConstraints();
        }
    }

    @Override
    public void onCornerSelected() {
        logToolClick("tool_corner", "Tool Corner");
        if (!currentTool.isSameType(FrameCategory.CORNER_TYPE)) {
            hasChanges = true;
            beginToolSwitch();
            showFragment(cornerFragment);
            applyToolConstraints();
        }
    }
    @Override
    public void onShapeColorSelected() {
        logToolClick("tool_shape_color", "Tool Shape color");
        if (!currentTool.isSameType(FrameCategory.SHAPE_COLOR_TYPE)) {
            hasChanges = true;
            beginToolSwitch();
            showFragment(shapeColorFragment);
            applyToolConstraints();
        }
    }

    @Override
    public void onBorderSelected() {
        logToolClick("tool_border", "Tool Border");
        if (!currentTool.isSameType(FrameCategory.BORDER_TYPE)) {
            hasChanges = true;
            beginToolSwitch();
            showFragment(borderFragment);
            applyToolConstraints();
        }
    }

    @Override
    public void onStickerSelected() {
        logToolClick("tool_sticker", "Tool Sticker");
        if (!currentTool.isSameType(FrameCategory.STICKER_TYPE)) {
            hasChanges = true;
            beginToolSwitch();
            showFragment(stickerFragment);
            applyToolConstraints();
        }
    }
    @Override
    public void onTextSelected() {
        logToolClick("tool_text", "Tool Text");
        if (!currentTool.isSameType(FrameCategory.TEXT_TYPE)) {
            hasChanges = true;
            beginToolSwitch();
            // A new text sticker is made each time, the panel is built from its values, and the
            // sticker is then added to the sticker view.
            TextSticker newSticker = createTextSticker();
            textFragment = TextFragment.newInstance(new TextInfo(newSticker));
            showFragment(textFragment);
            applyToolConstraints();
            stickerView.addSticker(newSticker);
        }
    }
    /**
     * Builds a sticker with the default text and colour, centred and with no style flags; refresh
     * lays out the text before use.
     */
    @NonNull
    public final TextSticker createTextSticker() {
        TextSticker newSticker = new TextSticker(this);
        newSticker.setText(getString(R.string.default_text));
        newSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        newSticker.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        newSticker.setStyleFlags(0);
        newSticker.refresh();
        return newSticker;
    }
    // Fragments
    @Override
    public void onColorSelected(String color) {
        // The background panel and the shape colour list report colours under the same name.
        if (currentTool.isSameType(FrameCategory.BACKGROUND_TYPE)) {
            onBackgroundColorSelected(color);
            return;
        }
        // Any other panel: the shape border (radian layouts only) and the view background both
        // take the colour.
        setShapeBorderColor(color);
        setBackgroundColorValue(color);
    }

    public void onBackgroundColorSelected(String color) {
        // Single-photo mode paints piece 0 with the colour and clears the panel's chosen
        // background; otherwise only the view's background colour changes.
        if (isSingleImage) {
            applySolidBackground(color);
            backgroundFragment.clearSelection();
        } else {
            setBackgroundColorValue(color);
        }
    }

    @Override
    public void onPickImageClicked() {
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        // start the selection activity
        if (isSingleImage) {
            startActivityForResult(intent, REQUEST_BLURRED_BACKGROUND_IMAGE);
        } else {
            startActivityForResult(intent, REQUEST_BACKGROUND_IMAGE);
        }
    }

    @Override
    public void onCrop() {
        // The crop reads the original file from selectedImages, not a path changed by an earlier
        // edit; an empty path shows an error.
        String cropPath = "";
        if (isSingleImage) {
            cropPath = selectedImages.get(0).path;
        } else {
            int position = puzzleView.getHandlingPiecePosition();
            if (position >= 0 && position < selectedImages.size()){
                cropPath = selectedImages.get(position).path;
            }
        }
        if(!TextUtils.isEmpty(cropPath)) {
            Intent intent = new Intent(this, CropImageActivity.class);
            intent.putExtra("image_path", cropPath);
            // Request 1000 returns in onActivityResult as crop_file_path.
            startActivityForResult(intent, 1000);
        } else {
            Toast.makeText(this, R.string.invalid_image, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onEffect() {
        try {
            // The effect screen gets the piece's current path from imagePaths; request 1001
            // returns the edited file and its filter config.
            int position = puzzleView.getHandlingPiecePosition();
            String selectedPath = imagePaths.get(position);
            Intent intent = new Intent(this, EffectActivity.class);
            intent.putExtra("image_path", selectedPath);
            startActivityForResult(intent, 1001);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRotate() {
        // Rotation always goes through the puzzle view, unlike the flips.
        puzzleView.rotate(90);
    }

    @Override
    public void onFlipHor() {
        // In single-photo mode the photo bitmap itself is flipped and shown again; otherwise the
        // puzzle view flips the selected piece.
        if (isSingleImage){
            replaceOriginalBitmap(CardView.flipHorizontal(originalBitmap));
        }
        else puzzleView.flipHorizontally();
    }

    @Override
    public void onFlipVer() {
        // Same split as the horizontal flip.
        if (isSingleImage){
            replaceOriginalBitmap(CardView.flipVertical(originalBitmap));
        }
        else puzzleView.flipVertically();
    }

    @Override
    public void onZoomIn() {
        puzzleView.zoomIn();
    }

    @Override
    public void onZoomOut() {
        puzzleView.zoomOut();
    }

    @Override
    public void onToTop() {

    }

    // Filters
    public void onFilterSelected(FilterItem item, int position) {
        // A filter with no bitmap name is built in and applies at once; one with a name applies if
        // downloaded, else after a download.
        if(TextUtils.isEmpty(item.getNameBitmap())){
            applyFilterItem(item);
        }
        else if(PhotoFiles.isFilterDownloaded(this, item)){
            applyFilterItem(item);
        }
        else {
            PhotoFiles.downloadFilter(this, item, new DownloadListener() {
                @Override
                public void onStart() {
                    loadingDialog.show();
                    loadingDialog.setThumbnail(item.getThumbnail());
                    loadingDialog.startAnimation();
                }

                @Override
                public void onCompleted() {
                    loadingDialog.hide();
                    // The panel marks the item at this position as downloaded before the filter
                    // applies.
                    filterFragment.markDownloaded(position);
                    applyFilterItem(item);
                }

                @Override
                public void onFailed(boolean complete, String error) {
                    // Only a failure reported as complete shows a message; the dialog is reset
                    // either way.
                    if(complete){
                        Toast.makeText(CollageActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.reset();
                }

                @Override
                public void onProgress(int percent) {
                    loadingDialog.setProgress(percent);
                }
            });
        }
    }

    @Override
    public void onOverlayDismissed() {
        overlayView.setImageAlpha(0);
    }

    @Override
    public void onFilterAlphaChanged(float alpha) {
        // Every piece is rendered again with the new intensity and the same filter.
        filterAlpha = alpha;
        loadingProgress.setVisibility(View.VISIBLE);
        startRenderChain();
    }

    /**
     * The panel's opacity 50 gives 50 * 255 / 100 = 127 in integer division.
     */
    @Override
    public void onOverlayOpacityProgressChanged(int alpha) {
        // The panel's opacity bar runs 0..100.
        overlayView.setImageAlpha(alpha * 255 / 100);
    }
    /**
     * Sets one config for every piece and renders all of them again through the chain.
     */
    public final void applyFilterItem(FilterItem item){
        // An item with no bitmap name gives its own config string; otherwise the config is
        // "@adjust lut " plus that name.
        if(TextUtils.isEmpty(item.getNameBitmap())){
            currentFilterConfig = item.getConfig();
        }
        else {
            currentFilterConfig = "@adjust lut " + item.getNameBitmap();
        }
        // Per-piece configs left by effects are overwritten, one entry per path: two in
        // single-photo mode.
        filterConfigs.clear();
        for (int i = 0; i< imagePaths.size(); i++){
            filterConfigs.add(currentFilterConfig);
        }
        loadingProgress.setVisibility(View.VISIBLE);
        startRenderChain();
    }

    /**
     * Starts the render chain at the first piece. A chain already running is only told to start
     * again there, since its steps share currentPiecePosition and the GL view.
     */
    public final void startRenderChain() {
        if (chainRunning) {
            restartChain = true;
        } else {
            chainRunning = true;
            loadPiecesAsync(FIRST_PIECE_INDEX);
        }
    }
    

    @Override
    public void onRatioSelected() {

    }

    public final void logToolClick(String itemId, String itemName) {
        // Every tool tap is logged under EVENT_CATEGORY.
        logItemEvent(itemId, itemName, EVENT_CATEGORY);
    }

    /**
     * A null render result leaves its piece as it is, and the load chain goes on.
     */
    private void onPieceRendered(Bitmap piece){
        // Posted to the main thread, where the piece lists and views are changed.
        runOnUiThread(() -> onPieceBitmapReady(piece));
    }
    /**
     * A null render is dropped, though the new path was stored earlier; otherwise single-photo
     * mode rebuilds photo and background and other modes replace the selected piece, each on the
     * main thread.
     */
    private void onFilterBitmapReady(Bitmap bitmap){
        if(bitmap==null) return;
        if(isSingleImage) runOnUiThread(() -> applyBlurFilter(bitmap));
        else runOnUiThread(() -> setPieceBitmap(bitmap));
    }
    @Override
    public void onOverlaySelected() {
        logToolClick("tool_overlay", "Tool Overlay");
        if (!currentTool.isSameType(FrameCategory.OVERLAY_TYPE)) {
            hasChanges = true;
            beginToolSwitch();
            showFragment(overlayFragment);
            applyToolConstraints();
        }
    }

    @Override
    public void onOverlayPicked(Overlay overlay, float opacity) {
        // Opacity is applied first, as a 0 to 1 value: 0.5 gives alpha 127.
        overlayView.setImageAlpha((int) (opacity * 255));
        if(PhotoFiles.isOverlayDownloaded(this, overlay)){
            // A stored overlay applies at once; otherwise after its download, when the panel is
            // also told to refresh it.
            applyOverlay(overlay);
        }
        else {
            PhotoFiles.downloadOverlay(this, overlay, new DownloadListener() {
                @Override
                public void onCompleted() {
                    loadingDialog.hide();
                    applyOverlay(overlay);
                    overlayFragment.refreshOverlay(overlay);
                }

                @Override
                public void onFailed(boolean complete, String error) {
                    if(complete){
                        Toast.makeText(CollageActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.reset();
                }

                @Override
                public void onStart() {
                    loadingDialog.show();
                    loadingDialog.setThumbnail(overlay.getThumb());
                    loadingDialog.startAnimation();
                }

                @Override
                public void onProgress(int percent) {
                    loadingDialog.setProgress(percent);
                }
            });
        }
    }

    /**
     * Glide loads the stored overlay file into overlayView asynchronously.
     */
    public final void applyOverlay(Overlay overlay){
        String overlayPath = PhotoFiles.getOverlayPath(CollageActivity.this, overlay);
        Glide.with(this)
                .load(overlayPath)
                .into(overlayView);
    }

    @Override
    public void onOriginalBackgroundClicked() {
        // Blurs the current photo back into piece 0 and refreshes the panel.
        setSourceBitmap(originalBitmap);
        backgroundFragment.refresh();
    }

    // Border
    @Override
    public void onBorderChanged(int borderSize) {
        // Reports that arrive while another panel is current are ignored.
        if (currentTool.isSameType(FrameCategory.BORDER_TYPE)) {
            puzzleView.setPiecePadding(borderSize);
        }
    }

    @Override
    public void onBorderColorClicked() {
        // The dialog opens on white; OK applies the colour through onBorderColorPicked.
        ColorPickerDialogBuilder.with(this)
                .setTitle(R.string.choose_color)
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.ok, (dialogInterface, selectedColor, allColors) -> {
                    onBorderColorPicked(dialogInterface, selectedColor, allColors);
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, which) -> {
                    dialogInterface.cancel();
                })
                .build()
                .show();
    }
    private void onBorderColorPicked(DialogInterface dialogInterface, int selectedColor, Integer[] allColors){
        // The alpha bits are dropped: 0xFF3366CC becomes "#3366CC", which Color.parseColor reads
        // as opaque.
        String colorString = String.format("#%06X", 0xFFFFFF & selectedColor);
        setShapeBorderColor(colorString);
        setBackgroundColorValue(colorString);
    }
    // Corner
    @Override
    public void onCornerChanged(int radian) {
        // Reports that arrive while another panel is current are ignored.
        if (currentTool.isSameType(FrameCategory.CORNER_TYPE)) {
            puzzleView.setPieceRadian(radian);
        }
    }

    @Override
    public void onColorPickerClicked() {
        // The picked colour goes to onBackgroundColorPicked.
        ColorPickerDialogBuilder.with(this)
                .setTitle(R.string.choose_color)
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.ok, (dialogInterface, selectedColor, allColors) -> {
                    onBackgroundColorPicked(dialogInterface, selectedColor, allColors);
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, which) -> {
                    dialogInterface.cancel();
                })
                .build()
                .show();
    }

    private void onBackgroundColorPicked(DialogInterface dialogInterface, int selectedColor, Integer[] allColors){
        // The alpha bits are dropped, as in onBorderColorPicked, so the colour is always opaque.
        String colorString = String.format("#%06X", 0xFFFFFF & selectedColor);
        if(isSingleImage) {
            applySolidBackground(colorString);
            backgroundFragment.clearSelection();
        }
        else setBackgroundColorValue(colorString);
    }
    @Override
    public void onBackgroundSelected(Background background) {
        // A stored background applies at once; otherwise after its download, when the panel also
        // marks it as selected.
        if(PhotoFiles.isBackgroundDownloaded(this, background)){
            applyBackgroundImage(background);
        }
        else {
            PhotoFiles.downloadBackground(this, background, new DownloadListener() {
                @Override
                public void onCompleted() {
                    loadingDialog.hide();
                    applyBackgroundImage(background);
                    backgroundFragment.selectBackground(background);
                }

                @Override
                public void onFailed(boolean complete, String error) {
                    if(complete){
                        Toast.makeText(CollageActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.reset();
                }

                @Override
                public void onStart() {
                    loadingDialog.show();
                    loadingDialog.setThumbnail(background.getThumb());
                    loadingDialog.startAnimation();
                }

                @Override
                public void onProgress(int percent) {
                    loadingDialog.setProgress(percent);
                }
            });
        }
    }

    @Override
    public void onChangePhoto() {
        // Request REQUEST_PICK_IMAGES returns to loadPiecesFromImages, which uses only the first
        // picked image.
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        // start the selection activity
        startActivityForResult(intent, REQUEST_PICK_IMAGES);
    }

    /**
     * The level is stored before use, because setSourceBitmap and refreshBlurPreview both read the
     * field and not the parameter.
     */
    @Override
    public void setBlurAmount(float blurLevel) {
        this.blurLevel = blurLevel;
        // applyBlurLevel uses the parameter; the stored field is what later setSourceBitmap calls
        // blur with.
        applyBlurLevel(blurLevel);
        refreshBlurPreview();
    }

    // Stickers
    @Override
    public void onStickerSelected(StickerIcon sticker) {
        // Asset stickers and stickers already stored are added at once; others are added after
        // their download.
        if(sticker.isFromAssets() || PhotoFiles.isStickerDownloaded(this, sticker)){
            addStickerIcon(sticker);
        } else {
            PhotoFiles.downloadSticker(this, sticker, new DownloadListener() {
                @Override
                public void onCompleted() {
                    loadingDialog.hide();
                    addStickerIcon(sticker);
                }

                @Override
                public void onFailed(boolean complete, String error) {
                    if(complete)
                        Toast.makeText(CollageActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
                    loadingDialog.reset();
                }

                @Override
                public void onStart() {
                    loadingDialog.show();
                    loadingDialog.setThumbnail(sticker.getThumb());
                    loadingDialog.startAnimation();
                }

                @Override
                public void onProgress(int percent) {
                    loadingDialog.setProgress(percent);
                }
            });
        }
    }

    /**
     * Asset stickers are read through a stream that try-with-resources closes, and a read failure
     * is logged with nothing added; stored stickers come from their saved path.
     */
    public final void addStickerIcon(StickerIcon sticker){
        DrawableSticker drawableSticker = null;
        if(sticker.isFromAssets()) {
            try (InputStream stream = getAssets().open(sticker.getFull())) {
                Drawable drawable = Drawable.createFromStream(stream, null);
                drawableSticker = new DrawableSticker(drawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            drawableSticker = new DrawableSticker(Drawable.createFromPath(PhotoFiles.getStickerPath(this, sticker)));
        }
        if(drawableSticker!=null)stickerView.addSticker(drawableSticker);
    }

    // Text style toggles
    @Override
    public void onStrikeThroughClicked() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        // XOR flips one flag: set flags clear it, unset flags gain it, and the others stay.
        textSticker.setFlags(textSticker.getFlags() ^ Paint.STRIKE_THRU_TEXT_FLAG);
        textSticker.refresh();
        stickerView.invalidate();
    }

    @Override
    public void onUnderlineClicked() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        textSticker.setFlags(textSticker.getFlags() ^ Paint.UNDERLINE_TEXT_FLAG);
        textSticker.refresh();
        stickerView.invalidate();
    }

    @Override
    public void onItalicClicked() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        // Italic is a Typeface style flag, while bold, underline and strike-through are paint
        // flags.
        textSticker.setStyleFlags(textSticker.getStyleFlags() ^ Typeface.ITALIC);
        textSticker.refresh();
        stickerView.invalidate();
    }

    @Override
    public void onBoldClicked() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        // Bold toggles the paint's fake-bold flag, not the Typeface bold style.
        textSticker.setFlags(textSticker.getFlags() ^ Paint.FAKE_BOLD_TEXT_FLAG);
        textSticker.refresh();
        stickerView.invalidate();
    }

    @Override
    public void onTextColorClicked() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        if (textSticker == null) return;

        // The dialog opens on the sticker's current colour; OK updates both the sticker and the
        // text panel.
        ColorPickerDialogBuilder.with(this)
                .setTitle(R.string.choose_color)
                .initialColor(textSticker.getTextColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.ok, (dialogInterface, selectedColor, allColors) -> {
                    textSticker.setTextColor(selectedColor);
                    stickerView.invalidate();
                    textFragment.setTextColor(selectedColor);
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, which) -> {
                })
                .build()
                .show();
    }
    @Override
    public void onTextBackgroundClicked() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        // The dialog opens on the sticker's current background; OK updates both the sticker and
        // the text panel.
        ColorPickerDialogBuilder.with(this)
                .setTitle(R.string.choose_color)
                .initialColor(textSticker.getBackgroundColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.ok, (dialogInterface, selectedColor, allColors) -> {
                    textSticker.setBackgroundColor(selectedColor);
                    stickerView.invalidate();
                    textFragment.setBackgroundColor(selectedColor);
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, which) -> {
                })
                .build()
                .show();
    }

    @Override
    public void onFontClicked() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        // The sticker is captured now, so the font is applied to it even if the selection changes
        // before OK.
        final TextSticker selectedTextSticker = (TextSticker) stickerView.getCurrentSticker();
        if (!fontsLoaded) {
            // fontsLoaded is set after loading, so the lists are filled only once and a second
            // dialog does not duplicate them.
            loadFonts();
            fontsLoaded = true;
        }
        // show dialog
        FontPickerDialog fontPickerDialog = new FontPickerDialog(this);
        fontPickerDialog.setTitle(R.string.choose_font);
        fontPickerDialog.setFonts(fontNames, fontTypefaces)
                .setOnFontSelectedListener(typeface -> {

                })
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                })
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                    Typeface typeface = fontPickerDialog.getSelectedTypeface();
                    // With no font chosen, OK leaves the sticker's font as it was.
                    if (typeface == null) {
                        return;
                    }
                    selectedTextSticker.setTypeface(typeface);
                    stickerView.invalidate();
                });
        fontPickerDialog.create().show();
    }

    public final void loadFonts() {
        // A null listing adds no fonts; the dialog then shows an empty list.
        String[] fontArr = StickerAssets.listFonts();
        if (fontArr == null) return;
        for (String name : fontArr) {
            // The name without its extension is shown: "serif.ttf" gives "serif"; each file name
            // must contain a dot, or substring throws.
            fontNames.add(name.substring(0, name.lastIndexOf('.')));
            fontTypefaces.add(Typeface.createFromAsset(getAssets(), "fonts/" + name));
        }
    }

    @Override
    public void onTextChanged(String text) {
        // Only a selected text sticker takes the new text.
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker == null) return;
        if (!(currentSticker instanceof TextSticker)) return;
        TextSticker textSticker = (TextSticker) currentSticker;
        textSticker.setText(text);
        stickerView.invalidate();
        // refresh lays the text out again for the new content before the final redraw.
        textSticker.refresh();
        stickerView.invalidate();
    }
    @Override
    public void onAlignmentChanged(Layout.Alignment alignment) {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        // update text sticker and its view
        textSticker.setTextAlign(alignment);
        // refresh lays the text out again with the new alignment.
        textSticker.refresh();
        stickerView.invalidate();
    }

    @Override
    public void onAddTextClicked() {
        // Adds another text sticker and gives the text panel its values; the bars stay where they
        // are.
        TextSticker newSticker = createTextSticker();
        textFragment = TextFragment.newInstance(new TextInfo(newSticker));
        showFragment(textFragment);
        stickerView.addSticker(newSticker);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result needs RESULT_OK and data; anything else is ignored.
        if ((requestCode == REQUEST_PICK_IMAGES) && (resultCode == RESULT_OK) && (data != null)) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");
            loadPiecesFromImages(images);
        } else if ((requestCode == REQUEST_BACKGROUND_IMAGE) && (resultCode == RESULT_OK) && (data != null)) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");
            loadPickedBackgroundAsync(images);
        } else if ((requestCode == REQUEST_BLURRED_BACKGROUND_IMAGE) && (resultCode == RESULT_OK) && (data != null)) {
            ArrayList<Image> replaceImages = data.getParcelableArrayListExtra("images");
            loadBackgroundAsync(replaceImages);
        } else if ((requestCode == 1001) && (resultCode == RESULT_OK) && (data != null)) {
            String path = data.getStringExtra("effect_file");
            String filterConfig = data.getStringExtra("config_key");
            // The filter config is stored first, even if the path then proves empty and no image
            // loads.
            setPieceFilterConfig(filterConfig);
            loadEffectImage(path);
        } else if ((requestCode == 1000) && (resultCode == RESULT_OK) && (data != null)) {
            // The cropped file is rendered under the piece's stored filter through
            // loadCroppedImage.
            String cropPath = data.getStringExtra("crop_file_path");
            loadCroppedImage(cropPath);
        }
    }

}
