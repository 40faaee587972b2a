/*
 * Runs a photo-paste editor screen with three layers: a background image sized inside a photo
 * frame, a CollageView of bitmap cards, and a StickerView of text and drawable stickers. Fragments
 * shown in the bottom container (gallery, backgrounds, stickers, text editing) report picks
 * through the listener interfaces implemented here, and those callbacks change the background, add
 * cards or edit the current sticker. Selecting a card copies its bitmap into sourceBitmap. The
 * three adjust sliders then re-filter that copy through CGENativeLibrary with one combined config
 * and push the result to the selected card. canvasWidth and canvasHeight are taken on the first
 * layout and size the frame for every background. Saving draws the photo frame to a bitmap, writes
 * it as JPEG and opens ShareActivity on the file.
 */
package com.solvenor.pastephoto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import adapter.BackgroundAdapter;
import adapter.GalleryAdapter;

import collage.CollageCallback;

import com.bumptech.glide.Glide;
import com.telretor.ghostphoto.ui.share.ShareActivity;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.pastephoto.models.Background;
import com.solvenor.pastephoto.models.StickerIcon;
import com.solvenor.pastephoto.models.TextInfo;
import com.solvenor.pastephoto.views.ImageToolsView;
import com.solvenor.pastephoto.views.PasteToolsView;
import com.prineto.android.collageviews.CardView;
import com.prineto.android.collageviews.CollageView;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import dialogs.DownloadDialog;

import app.editor.BackgroundPagerFragment;
import app.editor.GalleryFragment;
import app.editor.StickerFragment;
import app.editor.TextEditFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import app.listener.DownloadListener;

import org.wysaid.nativePort.CGENativeLibrary;

import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipIconEvent;
import com.xiaopo.flying.sticker.StickerIconEvent;

import app.util.ImageUtils;
import app.util.ResourceManager;
import app.util.ScreenUtils;

/**
 * Each callback works on the fields filled by bindViews, so all of them assume onCreate has
 * already run its setup chain.
 */
public class PastePhotoActivity
        extends BaseActivity
        implements BackgroundAdapter.Listener,
        BackgroundPagerFragment.Listener,
        StickerFragment.StickerListener,
        TextEditFragment.TextEditListener,
        GalleryAdapter.Listener {

    // views
    public ConstraintLayout toolsContainer;
    /**
     * Holds the card adjust sliders. adjustPanelVisible tracks whether it is shown, and
     * onBackPressed reads that flag first.
     */
    public ConstraintLayout adjustPanel;
    public PasteToolsView pasteTools;
    public FrameLayout canvasContainer;
    public FrameLayout photoFrame;
    /**
     * showPasteTools and hidePasteTools move this container by re-linking its constraints to
     * pasteTools; they do not change its visibility.
     */
    public FrameLayout fragmentContainer;

    public ImageView backgroundImage;
    public ImageView toggleButton;
    public ImageView backButton;
    public ImageView saveButton;
    public CollageView collageView;
    public StickerView stickerView;
    /**
     * Shown and hidden only by moving its constraints in showAdjustPanel and hideAdjustPanel,
     * never by changing its visibility.
     */
    public ImageToolsView imageTools;

    /**
     * Its progress goes straight to setSelectedImageAlpha and is not stored. showAdjustPanel does
     * not reset it, so it keeps its last position from one card to the next.
     */
    public SeekBar cardAlphaSeekBar;
    public SeekBar contrastSeekBar;
    public SeekBar brightnessSeekBar;
    public SeekBar saturationSeekBar;

    public Toolbar toolbar;

    // fragments
    public TextEditFragment textFragment;
    /**
     * One instance is built in onCreate and shown again each time the gallery tool is tapped, so
     * it keeps its state. refreshInitialFragment reloads its data in place.
     */
    public GalleryFragment initialFragment;

    // data
    public String backgroundDir;
    /**
     * A single shared set, cloned from toolsContainer before every change, so it always starts
     * from the live layout and not from edits left by an earlier call.
     */
    public ConstraintSet constraintSet = new ConstraintSet();

    /**
     * Starts true, so the first hidePasteTools call runs. Both show and hide return early when the
     * panel is already in the wanted state.
     */
    public boolean pasteToolsVisible = true;
    public boolean adjustPanelVisible = false;
    /**
     * Lets the canvas size be captured only once. Later layout passes, such as those caused by
     * resizing photoFrame, must not overwrite it.
     */
    public boolean firstLayout = true;

    /**
     * The container size at first layout. fitFrameToImage fits the frame inside this box, and
     * applyCanvasSize fills it exactly.
     */
    public int canvasWidth;
    public int canvasHeight;

    // gốc bitmap của card (để filter luôn từ gốc)
    public Bitmap sourceBitmap;

    // native cgeFilter prefixes
    public String[] adjustFilterPrefixes = new String[]{
            "@adjust contrast ",
            "@adjust brightness ",
            "@adjust saturation "
    };

    // giá trị hiện tại
    public int contrastValue = 0;
    public int brightnessValue = 0;
    /**
     * Starts at 100, which adjustConfig turns into a saturation factor of 1.0, the neutral value.
     */
    public int saturationValue = 100;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView, so the layout is first measured
        // without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_paste_photo);

        // Must come first, because every later setup step reads the view fields it assigns.
        bindViews();
        setupToolbar();
        // The gallery fragment has to exist before showFragment(initialFragment) two steps later,
        // or a null fragment would be passed to the transaction.
        initInitialFragment();
        setupListeners();
        // Registered before the background loader, whose first layout callback uses canvasWidth
        // and canvasHeight through fitFrameToImage.
        setupCanvasSizeListener();
        showFragment(initialFragment);
        setupStickerView();
        setupBackgroundLoader();
    }

    public final void bindViews() {
        backButton = findViewById(R.id.btn_back);
        saveButton = findViewById(R.id.btn_save);
        backgroundImage = findViewById(R.id.img_background);
        collageView = findViewById(R.id.collage_view);
        pasteTools = findViewById(R.id.paste_tools);
        stickerView = findViewById(R.id.sticker_view);
        fragmentContainer = findViewById(R.id.fragment_container);
        canvasContainer = findViewById(R.id.canvas_container);
        photoFrame = findViewById(R.id.photo_frame);
        toggleButton = findViewById(R.id.btn_toggle_tools);
        toolsContainer = findViewById(R.id.root_layout);
        imageTools = findViewById(R.id.image_tools);
        toolbar = findViewById(R.id.toolbar);
        adjustPanel = findViewById(R.id.adjust_panel);
        cardAlphaSeekBar = findViewById(R.id.seek_bar_alpha);
        contrastSeekBar = findViewById(R.id.seek_bar_contrast);
        brightnessSeekBar = findViewById(R.id.seek_bar_brightness);
        saturationSeekBar = findViewById(R.id.seek_bar_saturation);
    }

    public final void setupToolbar() {
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the title and home flags are set only when an
        // action bar was installed.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowHomeEnabled(false);
        }
    }

    public final void initInitialFragment() {
        initialFragment = GalleryFragment.newInstance();
    }

    /**
     * Reloads the data of the retained gallery fragment instead of creating a new one.
     */
    public void refreshInitialFragment() {
        initialFragment.loadData();
    }

    /**
     * Wires the tool bar, collage callbacks, buttons, image tools and the four sliders. Each tool
     * tap clears both the card and sticker selection before swapping the fragment, so the new
     * panel starts with nothing selected.
     */
    public final void setupListeners() {
        pasteTools.setOnFreeStyleToolsClickListener(new PasteToolsView.FreeStyleToolsListener() {
            @Override
            public void onGalleryTool() {
                collageView.clearSelection();
                stickerView.unselectSticker();
                showFragment(initialFragment);
                showPasteTools();
            }

            @Override
            public void onBackgroundTool() {
                collageView.clearSelection();
                stickerView.unselectSticker();
                showFragment(BackgroundPagerFragment.newInstance());
                showPasteTools();
            }

            @Override
            public void onStickerTool() {
                collageView.clearSelection();
                stickerView.unselectSticker();
                showFragment(StickerFragment.newInstance(false));
                showPasteTools();
            }

            @Override
            public void onTextTool() {
                collageView.clearSelection();
                stickerView.unselectSticker();
                // The sticker is built first so TextInfo can describe it to the fragment. It is
                // then added to stickerView, where later text edits reach it through
                // getCurrentSticker.
                TextSticker textSticker = createTextSticker();
                textFragment = TextEditFragment.newInstance(new TextInfo(textSticker));

                showFragment(textFragment);
                showPasteTools();
                stickerView.addSticker(textSticker);
            }
        });

        collageView.setCallback(new CollageCallback() {
            @Override
            public void onCardRemoved(CardView cardView) {
                collageView.removeCard(cardView);
                // After a removal no card is selected any more, so the adjust panel is closed.
                hideAdjustPanel();
            }

            // Each selection makes a fresh copy of the card bitmap. The previous copy is recycled
            // first, because sourceBitmap is the only reference this class keeps to it.
            @Override
            public void onCardSelected(CardView cardView) {
                // lấy bitmap gốc để filter
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    // A failure to recycle is only logged, so selecting the new card still goes
                    // ahead.
                    try {
                        sourceBitmap.recycle();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                Bitmap b = cardView.getBitmap();
                // When the card has no usable bitmap, nothing else happens: the card is not
                // selected and the adjust panel does not open.
                if (b != null && !b.isRecycled()) {
                    sourceBitmap = copyBitmap(b);
                    // The copy already shows the card's earlier adjustments, so the sliders start
                    // from neutral on it.
                    contrastValue = 0;
                    brightnessValue = 0;
                    saturationValue = 100;
                    // Mark the card selected, then slide the paste tools away before opening the
                    // adjust panel, so the two panels do not show at the same time.
                    collageView.setCardSelected(cardView);
                    hidePasteTools();
                    showAdjustPanel();
                }
            }

            @Override
            public void onCollageTouched() {
                // A tap on an empty collage area drops the card selection and closes the sliders.
                collageView.clearSelection();
                hideAdjustPanel();
            }
        });

        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pasteToolsVisible) {
                    hidePasteTools();
                } else {
                    showPasteTools();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed, so the on-screen back button closes panels in the
                // same staged order as the system back key.
                onBackPressed();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });

        // image tools (duplicate, delete, flip)
        imageTools.setOnImageToolClickListener(new ImageToolsView.ImageToolsListener() {
            @Override
            public void onDelete() {
                // Removes whichever card the collage has selected, then closes the sliders that
                // were acting on it.
                collageView.removeSelected();
                hideAdjustPanel();
            }

            @Override
            public void onDuplicate() {
                // duplicate: add a copy of the source bitmap as a new card
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    collageView.clearSelection();
                    Bitmap b = copyBitmap(sourceBitmap);
                    collageView.addBitmapCardWithDel(b, 0.5f, 0.5f, false);
                    collageView.setSelectedPosition(collageView.getCount() - 1);
                    collageView.requestLayout();
                }
            }

            @Override
            public void onFlipHorizontal() {
                collageView.flipSelectedHorizontally();
                // The adjust sliders and Duplicate start from the flipped card.
                sourceBitmap = CardView.flipHorizontal(sourceBitmap);
            }

            @Override
            public void onFlipVertical() {
                collageView.flipSelectedVertically();
                // As in the horizontal case, sourceBitmap is flipped too, so later slider moves
                // keep the flip.
                sourceBitmap = CardView.flipVertical(sourceBitmap);
            }
        });

        cardAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                collageView.setSelectedImageAlpha(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // ===== contrast =====
        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each filter call starts from sourceBitmap, not from the card's current bitmap,
                // so dragging never stacks the effect on itself. The result carries all three
                // sliders' settings. Progress 50 gives "@adjust contrast 1.5", and progress 0 gives
                // 1.0.
                contrastValue = progress; // progress / 100 + 1
                String cfg = adjustConfig();
                // setProgress calls from showAdjustPanel also arrive here (with fromUser false)
                // whenever the value changes. fromUser is not checked, so those resets run the
                // filter as well.
                Bitmap result = CGENativeLibrary.filterImage_MultipleEffects(sourceBitmap, cfg, 1.0f);
                // A null result from the native filter leaves the card's bitmap unchanged.
                if (result != null) {
                    collageView.setSelectedBitmap(result);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // ===== brightness =====
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Uses the same path as contrast. Progress 30 with the other sliders at their
                // defaults gives "@adjust contrast 1.0 @adjust brightness 0.3 @adjust saturation
                // 1.0".
                brightnessValue = progress; // progress / 100
                String cfg = adjustConfig();
                Bitmap result = CGENativeLibrary.filterImage_MultipleEffects(sourceBitmap, cfg, 1.0f);
                if (result != null) {
                    collageView.setSelectedBitmap(result);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // ===== saturation =====
        saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 100 gives a factor of 1.0 (unchanged) and progress 0 gives 0.0. The
                // config again carries all three sliders' values.
                saturationValue = progress; // progress / 100
                String cfg = adjustConfig();
                Bitmap result = CGENativeLibrary.filterImage_MultipleEffects(sourceBitmap, cfg, 1.0f);
                if (result != null) {
                    collageView.setSelectedBitmap(result);
                }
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
     * The listener stays registered and runs on every layout pass of the tree, but firstLayout
     * makes it act only once.
     */
    public final void setupCanvasSizeListener() {
        canvasContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (firstLayout) {
                            canvasWidth = canvasContainer.getWidth();
                            canvasHeight = canvasContainer.getHeight();
                            firstLayout = false;
                        }
                    }
                }
        );
    }

    /**
     * Applies the image from the launching intent only after a layout pass, once the views have
     * been measured and can be sized. needsInitialBackground keeps it to a single run even though
     * the listener remains registered.
     */
    public final void setupBackgroundLoader() {
        backgroundImage.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (needsInitialBackground) {
                            onImagePicked(getIntent().getData());
                            needsInitialBackground = false;
                        }
                    }
                }
        );
    }

    /**
     * One-shot flag that lets the intent's image be applied on the first layout only.
     */
    public boolean needsInitialBackground = true;

    @Override
    public void addPhotoSticker(Uri uri) {
        stickerView.unselectSticker();
        int thumbSize = ScreenUtils.getScreenWidth(this) / 3 * 2;
        new Thread() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = Glide.with(PastePhotoActivity.this)
                            .asBitmap()
                            .load(uri)
                            // The card owns the bitmap and recycles it when adjusted, so it must
                            // not be one Glide hands out again from memory.
                            .skipMemoryCache(true)
                            .submit(thumbSize, thumbSize)
                            .get();
                    // Returns before posting anything, so no empty card is added.
                    if (bitmap == null) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hidePasteTools();
                            collageView.addBitmapCardWithDel(bitmap, 0.5f, 0.5f, false);
                            collageView.requestLayout();
                        }
                    });
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Draws photoFrame into a bitmap, writes it as JPEG to a new file in the public Pictures
     * directory, has the media scanner index it and opens ShareActivity on it.
     */
    public final void saveImage() {
        // The check counts only collage cards, so a canvas with only stickers or a background is
        // not saved.
        if (collageView.getCount() == 0) {
            Toast.makeText(this, getString(R.string.msg_empty_collage), Toast.LENGTH_SHORT).show();
            return;
        }
        // The capture is taken with no card or sticker selected and the adjust panel closed.
        collageView.clearSelection();
        stickerView.unselectSticker();

        // ẩn adjust panel nếu đang mở
        hideAdjustPanel();

        // Only a path is returned. The file is created when the stream opens, and null means the
        // folder could not be made.
        File outputFile = createOutputFile();
        if (outputFile == null) {
            Toast.makeText(this, getString(R.string.msg_save_failed), Toast.LENGTH_SHORT).show();
            return;
        }

        Bitmap bitmap = null;
        FileOutputStream fos = null;
        try {
            bitmap = captureView(photoFrame);
            fos = new FileOutputStream(outputFile);
            // Quality 100 is the maximum JPEG setting. The boolean result of compress is not
            // checked.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            // Asks the media scanner to index the new file so it shows up in gallery apps.
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(outputFile)));

            Toast.makeText(this,
                    getString(R.string.msg_saved_to) + outputFile.getAbsolutePath(),
                    Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(this, ShareActivity.class);
            intent.setData(Uri.fromFile(outputFile));
            startActivity(intent);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.msg_save_failed), Toast.LENGTH_SHORT).show();
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                try {
                    bitmap.recycle();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (adjustPanelVisible) {
            hideAdjustPanel();
            return;
        }
        if (pasteToolsVisible) {
            hidePasteTools();
            return;
        }
        if (collageView.getCount() > 0) {
            collageView.clearSelection();
            stickerView.unselectSticker();
            // The negative button, labelled exit, finishes the activity. The positive button,
            // labelled cancel, only dismisses the dialog.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.dialog_exit_title))
                    .setMessage(getResources().getString(R.string.dialog_exit_message))
                    .setNegativeButton(getResources().getString(R.string.action_exit),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                    .setPositiveButton(getResources().getString(R.string.action_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).create();
            dialog.show();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onAlignmentChanged(Layout.Alignment alignment) {
        // instanceof is also false for null, so this returns when no sticker is selected as well
        // as when a drawable sticker is.
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
        sticker.setTextAlign(alignment);
        // refresh re-lays out the text after the alignment change, and invalidate then redraws it.
        sticker.refresh();
        stickerView.invalidate();
    }

    /**
     * Only drawable stickers take the opacity value; a text sticker selected at the time is left
     * unchanged.
     */
    @Override
    public void onOpacityChanged(int opacity) {
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker instanceof DrawableSticker) {
            sticker.setAlpha(opacity);
            stickerView.requestLayout();
        }
    }

    @Override
    public void onStrokeChanged() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
        // XOR toggles the 0x10 bit of the decoration flags, so a second press clears what the
        // first one set.
        sticker.setDecorations(sticker.getDecorations() ^ 0x10);
        sticker.refresh();
        stickerView.invalidate();
    }

    @Override
    public void onShadowChanged() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
        // Same toggle pattern as onStrokeChanged, on bit 8 of the decoration flags.
        sticker.setDecorations(sticker.getDecorations() ^ 8);
        sticker.refresh();
        stickerView.invalidate();
    }

    @Override
    public void onUnderlineChanged() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
        // Same toggle pattern, on the 0x20 bit.
        sticker.setDecorations(sticker.getDecorations() ^ 0x20);
        sticker.refresh();
        stickerView.invalidate();
    }

    @Override
    public void onItalicChanged() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
        // XOR with 2 flips a single bit of the value read through getStyleFlags(), so pressing
        // again undoes it.
        sticker.setStyleFlags(sticker.getStyleFlags() ^ Typeface.ITALIC);
        sticker.refresh();
        stickerView.invalidate();
    }

    @Override
    public void onBackgroundColorSelected(int color) {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
        sticker.setBackgroundColor(color);
        stickerView.invalidate();
        // Passes the colour back to the text fragment so its controls match the sticker.
        textFragment.onBackgroundColorChanged(color);
    }

    @Override
    public void onTextColorSelected(int color) {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
        if (sticker == null) {
            return;
        }
        sticker.setTextColor(color);
        stickerView.invalidate();
        // Mirrors the new colour into the text fragment's controls, as the background colour
        // callback does.
        textFragment.onTextColorChanged(color);
    }

    @Override
    public void onTextEdited(String text) {
        Sticker sticker = stickerView.getCurrentSticker();
        if (!(sticker instanceof TextSticker)) {
            return;
        }
        TextSticker textSticker = (TextSticker) sticker;
        textSticker.setText(text);
        stickerView.invalidate();
        // refresh re-measures the sticker for the new text before the second invalidate redraws
        // it.
        textSticker.refresh();
        stickerView.invalidate();
    }

    @Override
    public void onFontSelected(Typeface typeface) {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        final TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
        sticker.setTypeface(typeface);
        stickerView.invalidate();
    }

    @Override
    public void onImagePicked(Uri imageUri) {
        backgroundImage.setBackgroundColor(Color.TRANSPARENT);
        fitFrameToImage(imageUri, null);
        Glide.with(this)
                .load(imageUri)
                .into(backgroundImage);
    }

    /**
     * A colour has no aspect ratio, so the frame goes back to the full canvas size and the image
     * is removed. Color.parseColor accepts strings such as "#FF0000" and throws
     * IllegalArgumentException for strings it cannot read.
     */
    @Override
    public void onColorPicked(String color) {
        applyCanvasSize();
        backgroundImage.setImageBitmap(null);
        backgroundImage.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * A background is applied at once when it is bundled in assets, already downloaded, or already
     * present in the backgroundDir category. Otherwise it is downloaded behind a progress dialog
     * and applied in onCompleted. A failure only closes the dialog.
     */
    @Override
    public void onBackgroundSelected(int categoryIndex, final Background background) {
        hidePasteTools();
        if (background.isFromAssets() ||
                ResourceManager.isBackgroundDownloaded(getApplicationContext(), background) ||
                ResourceManager.isFileInCategory(getApplicationContext(), backgroundDir, background.getName())) {
            applyBackground(backgroundDir, background);
        } else {
            final DownloadDialog downloadDialog = new DownloadDialog(this);
            ResourceManager.downloadBackground(this, backgroundDir, background,
                    new DownloadListener() {
                        @Override
                        public void onProgress(int percent) {
                            downloadDialog.updateProgress(percent);
                        }

                        @Override
                        public void onCompleted() {
                            downloadDialog.finishLoading();
                            Toast.makeText(PastePhotoActivity.this, R.string.msg_download_complete, Toast.LENGTH_SHORT)
                                    .show();
                            applyBackground(backgroundDir, background);
                        }

                        @Override
                        public void onStart() {
                            downloadDialog.show();
                            downloadDialog.setThumbnail(background.getThumb());
                            downloadDialog.startLoading();
                        }

                        @Override
                        public void onFailed(boolean noNetwork, String errorMessage) {
                            downloadDialog.closeDialog();
                        }
                    });
        }
    }

    /**
     * Assets load by name. The "Free Style" category reads from the background file path, and any
     * other category reads the file named after the background inside that category's folder.
     */
    public final void applyBackground(String categoryName, Background background) {
        if (background.isFromAssets()) {
            setBackgroundFromAssets(background.getName());
        } else {
            if (categoryName.equals("Free Style")) {
                onImagePicked(Uri.fromFile(new File(
                        ResourceManager.getBackgroundFilePath(getApplicationContext(), background)
                )));
            } else {
                onImagePicked(Uri.fromFile(new File(
                        ResourceManager.getCategoryFilePath(getApplicationContext(), categoryName,
                                background.getName())
                )));
            }
        }
    }

    /**
     * Stores the category that onBackgroundSelected and applyBackground use to locate background
     * files.
     */
    @Override
    public void onCountrySelected(String countryName) {
        backgroundDir = countryName;
    }

    public void setBackgroundFromAssets(String name) {
        backgroundImage.setBackgroundColor(Color.TRANSPARENT);
        final Uri uri = Uri.parse("file:///android_asset/Background/" + name);
        fitFrameToImage(uri, name);
        Glide.with(this).load(uri).into(backgroundImage);
    }

    /**
     * Closes the text editor by sliding the tools panel away; the text sticker stays.
     */
    @Override
    public void onCancelled() {
        hidePasteTools();
    }

    @Override
    public void onStickerApplied(StickerIcon sticker) {
        // Loads the sticker from the file path ResourceManager gives for it and adds it to
        // stickerView as a DrawableSticker.
        Drawable drawable = Drawable.createFromPath(ResourceManager.getStickerFilePath(this, sticker));
        DrawableSticker stickerDrawable = new DrawableSticker(drawable);
        stickerView.addSticker(stickerDrawable);
    }

    @Override
    public void onStickerListChanged() {
        // Clears the sticker selection whenever the fragment reports its sticker list changed.
        stickerView.unselectSticker();
    }

    // ==== utils ====
    public final Bitmap copyBitmap(Bitmap src) {
        // Returns a new bitmap with the same config and mutability. The caller owns it, which is
        // why onCardSelected can recycle the previous copy.
        return src.copy(src.getConfig(), src.isMutable());
    }

    /**
     * The three adjust sliders' settings as one filter config, so a move of one keeps the others:
     * "@adjust contrast 1.5 @adjust brightness 0.3 @adjust saturation 1.0".
     */
    public final String adjustConfig() {
        // With the starting values 0, 0 and 100 this yields "@adjust contrast 1.0 @adjust
        // brightness 0.0 @adjust saturation 1.0".
        return adjustFilterPrefixes[0] + (contrastValue / 100.0f + 1.0f) + " "
                + adjustFilterPrefixes[1] + (brightnessValue / 100.0f) + " "
                + adjustFilterPrefixes[2] + (saturationValue / 100.0f);
    }

    /**
     * Sets the frame to exactly the captured canvas size, with no aspect fitting.
     */
    public final void applyCanvasSize() {
        ViewGroup.LayoutParams lp = photoFrame.getLayoutParams();
        lp.width = canvasWidth;
        lp.height = canvasHeight;
        photoFrame.setLayoutParams(lp);
    }

    /**
     * Fits the image's aspect ratio inside the canvas, touching either its width or its height.
     * Example: with a 1080x1500 canvas (ratio 0.72), a 4000x3000 image (ratio 1.33) gets 1080x810.
     * A 1000x2000 image (ratio 0.5) gets 750x1500.
     */
    public final void fitFrameToImage(Uri uri, String assetName) {
        Pair<Integer, Integer> size = ImageUtils.getImageSize(this, uri, assetName);
        float imgWidth = size.first;
        float imgHeight = size.second;

        int newWidth = canvasWidth;
        int newHeight = canvasHeight;

        float imgRatio = imgWidth / imgHeight;
        float canvasRatio = canvasWidth * 1.0f / canvasHeight;

        if (imgRatio > canvasRatio) {
            newWidth = canvasWidth;
            newHeight = (int) (canvasWidth * imgHeight / imgWidth);
        } else {
            newHeight = canvasHeight;
            newWidth = (int) (canvasHeight * imgWidth / imgHeight);
        }

        ViewGroup.LayoutParams lp = photoFrame.getLayoutParams();
        lp.width = newWidth;
        lp.height = newHeight;
        photoFrame.setLayoutParams(lp);
    }

    /**
     * Attaches four icon actions to every sticker, keeps stickers editable and sets how selection
     * and touches are reported back to this activity.
     */
    public final void setupStickerView() {
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.ic_close_black_24dp), 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon flipIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.ic_flip_black_24dp), 1);
        flipIcon.setIconEvent(new FlipIconEvent());

        BitmapStickerIcon resizeIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.ic_image_aspect_ratio_black_24dp), 3);
        resizeIcon.setIconEvent(new com.xiaopo.flying.sticker.ZoomIconEvent());

        BitmapStickerIcon editIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, R.drawable.ic_edit_sticker), 2);
        editIcon.setIconEvent(new StickerIconEvent() {
            @Override
            public void onActionMove(StickerView stickerView, MotionEvent event) {
            }

            @Override
            public void onActionDown(StickerView stickerView, MotionEvent event) {
            }

            // Releasing the edit icon opens the editor that matches the current sticker's type:
            // the text fragment for text, the sticker fragment for drawables.
            @Override
            public void onActionUp(StickerView stickerView, MotionEvent event) {
                Sticker currentSticker = stickerView.getCurrentSticker();
                if (currentSticker instanceof TextSticker) {
                    textFragment = TextEditFragment.newInstance(
                            new TextInfo((TextSticker) currentSticker)
                    );
                    showFragment(textFragment);
                    showPasteTools();
                    stickerView.setSelected(true);
                } else if (currentSticker instanceof DrawableSticker) {
                    showFragment(StickerFragment.newInstance(true));
                    showPasteTools();
                    stickerView.setSelected(true);
                }
            }
        });

        // Replaces the library's default icon set with these four.
        stickerView.setIcons(Arrays.asList(deleteIcon, resizeIcon, flipIcon, editIcon));
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.setDispatchToChild(false);
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
            }

            // Starting to drag a sticker drops the card selection, so only one layer shows as
            // selected.
            @Override
            public void onStickerDragStarted(@NonNull Sticker sticker) {
                collageView.clearSelection();
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    textFragment = TextEditFragment.newInstance(
                            new TextInfo((TextSticker) sticker)
                    );
                    showFragment(textFragment);
                    collageView.clearSelection();
                    showPasteTools();
                } else if (sticker instanceof DrawableSticker) {
                    showFragment(StickerFragment.newInstance(true));
                    collageView.clearSelection();
                    showPasteTools();
                }
            }

            // Touching outside any sticker slides the tool panel away.
            @Override
            public void onStickerTouchOutside() {
                hidePasteTools();
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                hidePasteTools();
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
            }
        });
    }

    /**
     * The new sticker starts with the default text, centered, in the sticker colour, with 0 passed
     * to setStyleFlags.
     */
    public final TextSticker createTextSticker() {
        TextSticker sticker = new TextSticker(this);
        sticker.setText(getString(R.string.text_sticker_default));
        sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        sticker.setTextColor(ContextCompat.getColor(this, R.color.text_sticker_color));
        sticker.setStyleFlags(Typeface.NORMAL);
        // refresh lays out the text with the properties just set, before the caller adds the
        // sticker to the view.
        sticker.refresh();
        return sticker;
    }

    /**
     * replace leaves a single fragment in the container. commit schedules the change rather than
     * running it at once, and it throws IllegalStateException if called after the activity has
     * saved its state.
     */
    public final void showFragment(Fragment fragment) {
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.fragment_container, fragment);
        tx.commit();
    }

    public final void showPasteTools() {
        // Always closes the adjust panel first, even when the tools are already visible.
        hideAdjustPanel();
        if (pasteToolsVisible) {
            return;
        }
        constraintSet.clone(toolsContainer);
        // Drops the fragment container's top link and pins its bottom to the top of pasteTools, so
        // the container sits above the tools. ChangeBounds animates the move over 300 ms.
        constraintSet.clear(fragmentContainer.getId(), ConstraintSet.TOP);
        constraintSet.connect(fragmentContainer.getId(),
                ConstraintSet.BOTTOM, pasteTools.getId(), ConstraintSet.TOP);
        Transition transition = new ChangeBounds();
        transition.setDuration(300);
        transition.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        TransitionManager.beginDelayedTransition(toolsContainer, transition);
        constraintSet.applyTo(toolsContainer);
        pasteToolsVisible = true;
        toggleButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_hide_tools));
    }

    public final void hidePasteTools() {
        if (!pasteToolsVisible) {
            return;
        }
        constraintSet.clone(toolsContainer);
        // Mirrors showPasteTools: the container's top is pinned to the top of pasteTools, so it
        // moves down over the tools.
        constraintSet.clear(fragmentContainer.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(fragmentContainer.getId(),
                ConstraintSet.TOP, pasteTools.getId(), ConstraintSet.TOP);
        Transition transition = new ChangeBounds();
        transition.setDuration(300);
        transition.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        TransitionManager.beginDelayedTransition(toolsContainer, transition);
        constraintSet.applyTo(toolsContainer);
        pasteToolsVisible = false;
        toggleButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_show_tools));
    }

    /**
     * Loads the stored slider values into the seek bars, then moves imageTools to 60 dp below the
     * top of the parent, fading it in.
     */
    public final void showAdjustPanel() {
        adjustPanel.setVisibility(View.VISIBLE);
        // update seekbar to current values (cho chắc)
        contrastSeekBar.setProgress(contrastValue);
        brightnessSeekBar.setProgress(brightnessValue);
        saturationSeekBar.setProgress(saturationValue);

        constraintSet.clone(toolsContainer);
        constraintSet.clear(imageTools.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(imageTools.getId(), ConstraintSet.TOP,
                ConstraintSet.PARENT_ID, ConstraintSet.TOP, ScreenUtils.dpToPx(this, 60));
        Transition transition = new Fade();
        transition.setDuration(300);
        transition.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        TransitionManager.beginDelayedTransition(toolsContainer, transition);
        constraintSet.applyTo(toolsContainer);
        adjustPanelVisible = true;
    }

    /**
     * Has no early return, so it reruns its transition even when the panel is already hidden.
     * Linking the bottom of imageTools to the top of the parent, 4 dp apart, places it above the
     * top edge of the layout.
     */
    public final void hideAdjustPanel() {
        adjustPanel.setVisibility(View.GONE);
        constraintSet.clone(toolsContainer);
        constraintSet.clear(imageTools.getId(), ConstraintSet.TOP);
        constraintSet.connect(imageTools.getId(), ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID, ConstraintSet.TOP, ScreenUtils.dpToPx(this, 4));
        Transition transition = new ChangeBounds();
        transition.setDuration(300);
        transition.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        TransitionManager.beginDelayedTransition(toolsContainer, transition);
        constraintSet.applyTo(toolsContainer);
        adjustPanelVisible = false;
    }

    /**
     * Only builds the path; mkdirs runs just when the folder is missing. The name is "Paste_" plus
     * the current time in milliseconds, so saves made in different milliseconds get different
     * files.
     */
    public final File createOutputFile() {
        File picturesDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "GhostPhoto");
        if (!picturesDir.exists()) {
            if (!picturesDir.mkdirs()) {
                return null;
            }
        }
        String fileName = "Paste_" + System.currentTimeMillis() + ".jpg";
        return new File(picturesDir, fileName);
    }

    /**
     * Draws the view and its children at their current pixel size into a new ARGB_8888 bitmap. If
     * the view has zero width or height, createBitmap throws IllegalArgumentException.
     */
    public final Bitmap captureView(View view) {
        view.invalidate();
        Bitmap screenShot = Bitmap.createBitmap(
                view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenShot);
        view.draw(canvas);
        return screenShot;
    }
}
