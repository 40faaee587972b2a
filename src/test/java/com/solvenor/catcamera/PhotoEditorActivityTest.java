/*
 * Drives PhotoEditorActivity end to end under Robolectric, starting each test from one picked
 * 300x200 PNG with a red left half and a blue right half. A test opens a tool from the bottom menu
 * and works its panel through clicks, seek bars, dialogs and synthetic touches, then checks the
 * activity's fields and views. rightButton applies the open tool, while leftButton or a confirmed
 * back discards it. waitFor polls the main looper because loading, downloads and bitmap work
 * finish later. Tests that need remote content call seedContent first, and the @After stops the
 * file host after every test.
 */
package com.solvenor.catcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.flask.colorpicker.ColorPickerView;
import com.prineto.android.collageviews.CardView;
import com.raed.drawingview.brushes.BrushSettings;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerProbe;
import com.xiaopo.flying.sticker.TextSticker;
import com.darsh.multipleimageselect.models.Image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.content.AppPrefs;
import app.content.GhostDataLoader;
import filehost.FileHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorActivityTest {

    /**
     * Created in openEditor before each test; all helpers act on it.
     */
    private PhotoEditorActivity editor;

    /** Starts the editor as the home screen does, with one 300x200 PNG picked. */
    @Before
    public void openEditor() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        File photo = picture("picked.png", 300, 200);
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(1, "picked.png", photo.getPath(), true));
        Intent intent = new Intent(context, PhotoEditorActivity.class).putParcelableArrayListExtra("list_image", images);
        editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        // Photo decoding finishes later, and the tests read photoBitmap sizes and the shown
        // drawable right away.
        waitFor(() -> editor.photoBitmap != null && editor.photoView.getDrawable() != null);
    }

    @After
    public void stopFileHost() {
        // Runs after every test, so a host started by seedContent does not carry over into the
        // next one.
        FileHost.stop();
    }

    /**
     * Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds, so
     * background threads can post results. A last idle and assertion make a timeout fail the test
     * instead of letting it go on with stale state.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        // Idling after the click lets work posted by its handler run before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps item position of the list with the given id, once the list shows it. */
    private void clickItem(int listId, int position) throws InterruptedException {
        RecyclerView list = editor.findViewById(listId);
        // The list creates its rows after the adapter is filled, which may happen later, so wait
        // until the wanted row exists.
        waitFor(() -> list.getChildCount() > position);
        list.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bundled and remote content lists as the splash screen stores them, and their file host. */
    private void seedContent() throws Exception {
        GhostDataLoader.syncDataVersion(editor);
        FileHost.start();
    }

    /**
     * Event time shared by all gestures in a test. It starts at zero and only moves forward.
     */
    private long clock;

    private void touch(View view, int action, float x, float y) {
        // Each event is stamped 50 ms after the previous one, and the event is recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(clock, clock += 50, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** One finger from (x0, y0) to (x1, y1); each gesture starts a second after the last. */
    private void drag(View view, float x0, float y0, float x1, float y1) {
        clock += 1000;
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        // The midpoint move splits the gesture into two steps; for example, a drag from 0 to 30
        // passes 15.
        touch(view, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(View view, float x, float y) {
        // A tap is a drag that does not move, so it sends the same down, two moves and up at one
        // point.
        drag(view, x, y, x, y);
    }

    /** Picks the first swatch (red) in the open colour dialog and presses OK. */
    private void pickRed() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Searches the dialog's whole view tree for the picker.
        View picker = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        // Sends only an ACTION_UP at x 1, a quarter plus an eighth of the way down the picker.
        touch(picker, MotionEvent.ACTION_UP, 1, picker.getHeight() * 3 / 8f);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth first, the root included; returns the first match or null when none is found.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Bitmap shown(ImageView view) {
        // Returns null for no drawable as well as for a non-bitmap drawable. The tests treat null
        // as "no picture shown".
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private static File picture(String name, int width, int height) throws Exception {
        File file = new File(ApplicationProvider.getApplicationContext().getCacheDir(), name);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // Columns x < width/2 are opaque red (0xFFFF0000) and the rest opaque blue. With width
        // 300, columns 0..149 are red, which is what the transform test relies on.
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) image.setRGB(x, y, x < width / 2 ? 0xFFFF0000 : 0xFF0000FF);
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void opensPickedPhotoFitsItAndChangesRatio() throws Exception {
        FrameLayout.LayoutParams canvas = (FrameLayout.LayoutParams) editor.canvasContainer.getLayoutParams();
        assertNotNull(editor.photoView.getDrawable());
        // The canvas starts at the photo's own 300/200 = 1.5 ratio.
        assertEquals(1.5f, canvas.width / (float) canvas.height, 0.02f);
        assertEquals(View.GONE, editor.toolbarPanel.getVisibility());

        // Fit opens the toolbar panel and makes the canvas square.
        click(R.id.item_fit);
        assertEquals(View.VISIBLE, editor.toolbarPanel.getVisibility());
        canvas = (FrameLayout.LayoutParams) editor.canvasContainer.getLayoutParams();
        assertEquals(canvas.width, canvas.height);

        click(R.id.btn_ratio_photo_editor);
        click(R.id.tv_ratio_16_9);
        canvas = (FrameLayout.LayoutParams) editor.canvasContainer.getLayoutParams();
        assertEquals(16 / 9f, canvas.width / (float) canvas.height, 0.02f);
        // Applies the 16:9 ratio; reopening the ratio panel then shows that choice highlighted in
        // holo_red_light.
        click(R.id.rightButton);
        click(R.id.btn_ratio_photo_editor);
        assertEquals(editor.getColor(android.R.color.holo_red_light), ((TextView) editor.findViewById(R.id.tv_ratio_16_9)).getCurrentTextColor());
    }

    @Test
    public void backgroundIsBlurredPhotoColourDownloadedBackgroundOrPickedPicture() throws Exception {
        seedContent();
        click(R.id.item_fit);
        click(R.id.btn_background_photo_editor);
        assertTrue(editor.backgroundFragment.isAdded());
        assertNotNull(((ImageView) editor.findViewById(R.id.fpbg_image_preview)).getDrawable());
        // Before any choice the background view already shows a bitmap.
        assertNotNull(shown(editor.backgroundImageView));

        // Picking colour item 1 removes the background bitmap and sets a ColorDrawable of the
        // asserted colour.
        clickItem(R.id.fpbg_color_list, 1);
        assertNull(shown(editor.backgroundImageView));
        assertEquals(0xFFFF8A80, ((ColorDrawable) editor.backgroundImageView.getBackground()).getColor());
        // A ratio chosen later keeps the colour (and, at the end, the picked picture).
        pickRatio(R.id.tv_ratio_16_9);
        assertNull(shown(editor.backgroundImageView));
        click(R.id.btn_background_photo_editor);

        clickItem(R.id.fpbg_background_list, 0);
        // The downloaded background loads later, and its source bitmap is square.
        waitFor(() -> editor.sourceBitmap != null && editor.sourceBitmap.getWidth() == editor.sourceBitmap.getHeight() && shown(editor.backgroundImageView) != null);
        // The download is kept in filesDir under the item's file name.
        assertTrue(new File(editor.getFilesDir(), "castle_night.png").exists());

        click(R.id.fpbg_btn_pick_image);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(AlbumSelectActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is started for a single image, marked by type 1.
        assertEquals(1, pick.getIntExtra("type", 0));
        ArrayList<Image> picked = new ArrayList<>();
        picked.add(new Image(2, "tall.png", picture("tall.png", 100, 400).getPath(), true));
        // Hands back a 100x400 picture the way the picker returns it, as an "images" list.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", picked));
        waitFor(() -> editor.sourceBitmap.getHeight() == 4 * editor.sourceBitmap.getWidth());
        // The shown background keeps the 1:4 shape of the picture.
        waitFor(() -> shown(editor.backgroundImageView).getHeight() == 4 * shown(editor.backgroundImageView).getWidth());
        pickRatio(R.id.tv_ratio_1_1);
        // Choosing 1:1 afterwards does not crop the picked picture; it stays 1:4.
        assertEquals(4 * shown(editor.backgroundImageView).getWidth(), shown(editor.backgroundImageView).getHeight());
    }

    /** Applies the open tool, then picks the ratio with the given id and applies it. */
    private void pickRatio(int ratioId) {
        // Applies whatever tool is open first, so the ratio panel opens on a clean state; the
        // second rightButton applies the new ratio.
        click(R.id.rightButton);
        click(R.id.btn_ratio_photo_editor);
        click(ratioId);
        click(R.id.rightButton);
    }

    @Test
    public void filterListShowsThumbnailsAndAppliesPickedFilterAtChosenIntensity() throws Exception {
        click(R.id.item_filter);
        clickItem(R.id.fp_filter_list, 1);
        // Row 1 got its thumbnail bitmap.
        assertNotNull(editor.filterFragment.filterAdapter.getItem(1).getBitmap());
        assertEquals("@adjust saturation 1.5", editor.filterConfig);
        // A freshly picked filter starts at full intensity.
        assertEquals(1f, editor.filterIntensity, 0f);

        ((SeekBar) editor.findViewById(R.id.fpf_sb_intensity)).setProgress(40);
        // Progress 40 is read as intensity 0.4.
        assertEquals(0.4f, editor.filterIntensity, 0.001f);
        click(R.id.rightButton);
        // Applying copies the working filter and intensity into the saved fields and closes the
        // tool.
        assertEquals("@adjust saturation 1.5", editor.savedFilterConfig);
        assertEquals(0.4f, editor.savedFilterIntensity, 0.001f);
        assertNull(editor.currentTool);
    }

    @Test
    public void overlayIsDownloadedOnFirstUseAndShownAtChosenOpacity() throws Exception {
        seedContent();
        click(R.id.item_overlay);
        clickItem(R.id.fpy_overlay_list, 0);
        // The overlay is downloaded before it is applied, so wait for the flag.
        waitFor(() -> editor.overlayApplied);
        assertTrue(new File(editor.getFilesDir(), "overlay_fog.png").exists());
        assertEquals(View.VISIBLE, editor.overlayImageView.getVisibility());
        // A newly shown overlay starts at half opacity.
        assertEquals(0.5f, editor.overlayImageView.getAlpha(), 0.001f);

        ((SeekBar) editor.findViewById(R.id.fps_sb_opacity)).setProgress(80);
        // Progress 80 becomes alpha 0.8.
        assertEquals(0.8f, editor.overlayImageView.getAlpha(), 0.001f);
        click(R.id.rightButton);
        // Applying stores the overlay file and its alpha.
        assertEquals("overlay_fog.png", editor.savedOverlay.getName());
        assertEquals(0.8f, editor.savedOverlayAlpha, 0.001f);
    }

    @Test
    public void brushDrawsWithChosenSizeTypeAndColourUntilApplied() throws Exception {
        click(R.id.item_brush);
        // The same BrushSettings object is read after each change, so the asserts see the changes
        // made through the panel.
        BrushSettings brush = editor.drawingView.getBrushSettings();
        ((SeekBar) editor.findViewById(R.id.fpb_sb_size)).setProgress(50);
        // Progress 50 gives a brush size of 1.
        assertEquals(1f, brush.getSize(), 0.001f);
        clickItem(R.id.fp_brush_list, 2);
        click(R.id.fpb_tv_done);
        pickRed();
        assertEquals(Color.RED, brush.getColor());
        // The brush type picked from row 2 gives paints with alpha 80.
        assertEquals(80, brush.createPaint(1).getAlpha());

        View canvas = editor.stickerView;
        // Drawing goes through stickerView, from a quarter to half of its size.
        drag(canvas, canvas.getWidth() / 4f, canvas.getHeight() / 4f, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        assertTrue(editor.hasEdits);
        click(R.id.rightButton);
        // Once the brush is applied the same drag no longer draws, so hasEdits stays false.
        drag(canvas, canvas.getWidth() / 4f, canvas.getHeight() / 4f, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        assertFalse(editor.hasEdits);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ghostFromBundledGhostsIsAddedMovedAdjustedAndErased() throws Exception {
        click(R.id.item_ghost);
        // The ghost list uses ids from another package's R class.
        clickItem(com.solvenor.pastephoto.R.id.recyclerView, 0);
        waitFor(() -> editor.collageView.getCount() == 1);
        CardView card = (CardView) editor.collageView.getChildAt(0);

        // Centre of the card in collage coordinates.
        float x = card.getLeft() + card.getWidth() / 2f, y = card.getTop() + card.getHeight() / 2f;
        // Dragging the card selects it, which shows the layer panel, and moves it by the drag;
        // translationX is checked to within 1.
        drag(editor.collageView, x, y, x + 30, y + 20);
        assertEquals(View.VISIBLE, editor.layerPanel.getVisibility());
        assertEquals(30, card.getTranslationX(), 1);
        ((SeekBar) editor.findViewById(R.id.seekbar_alpha_image_card)).setProgress(100);
        // The alpha slider's progress is used as the image alpha as is.
        assertEquals(100, card.getImageAlpha());

        click(R.id.image_ghost_toggle);
        assertEquals(View.VISIBLE, editor.drawPanel.getVisibility());
        ((SeekBar) editor.findViewById(R.id.seekbar_offset_image_card)).setProgress(0);
        // With offset 0 a tap at 40,50 turns on erase mode and stores the tapped y of 50 as
        // centerY.
        tap(card, 40, 50);
        assertTrue(card.eraseMode);
        assertEquals(50, card.centerY, 0.5f);

        // The eraser clears the bitmap the card shows, also once an adjust or a flip replaced it.
        int cx = card.getBitmap().getWidth() / 2, cy = card.getBitmap().getHeight() / 2;
        ((SeekBar) editor.findViewById(R.id.seekbar_contrast_image_card)).setProgress(30);
        // The contrast change replaces the card's bitmap; a tap at the card centre must still
        // clear the centre pixel. cx, cy were taken before the change.
        tap(card, card.getWidth() / 2f, card.getHeight() / 2f);
        assertEquals(0, Color.alpha(card.getBitmap().getPixel(cx, cy)));
        click(R.id.image_move_up);
        // After the flip, a tap three quarters down clears pixel cy + cy/2. For a 400-high bitmap
        // that is 200 + 100 = 300.
        tap(card, card.getWidth() / 2f, card.getHeight() * 3 / 4f);
        assertEquals(0, Color.alpha(card.getBitmap().getPixel(cx, cy + cy / 2)));

        // The sliders and Duplicate start from the flipped ghost.
        Bitmap flipped = CardView.flipVertical(editor.selectedCardBitmap);
        // Makes sure the flip changes the pixels, so the sameAs checks below can tell flipped from
        // unflipped.
        assertFalse(flipped.sameAs(editor.selectedCardBitmap));
        click(R.id.image_move_down);
        ((SeekBar) editor.findViewById(R.id.seekbar_saturation_image_card)).setProgress(60);
        // After move_down and a saturation change, the card shows exactly the flip of
        // selectedCardBitmap.
        assertTrue(card.getBitmap().sameAs(flipped));
        click(R.id.collageview_duplicate);
        // The duplicate, the second card, carries the same flipped pixels.
        assertTrue(editor.collageView.cards.get(1).getBitmap().sameAs(flipped));
    }

    @Test
    public void stickerIsDownloadedAddedMovedFlippedFadedAndDeleted() throws Exception {
        seedContent();
        // Stickers can be listed only after their JSON is stored.
        waitFor(AppPrefs::hasStickerJson);
        click(R.id.item_sticker);
        clickItem(R.id.fps_sticker_list, 0);
        // The sticker appears only after its file is downloaded.
        waitFor(() -> editor.stickerView.getCurrentSticker() != null);
        Sticker sticker = editor.stickerView.getCurrentSticker();
        assertTrue(new File(editor.getFilesDir(), "sticker_ghost_1.png").exists());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.fps_sticker_panel).getVisibility());

        float[] c = StickerProbe.corners(sticker);
        // Corners 0 and 6 give the midpoint that is dragged by 20 and 10.
        drag(editor.stickerView, (c[0] + c[6]) / 2, (c[1] + c[7]) / 2, (c[0] + c[6]) / 2 + 20, (c[1] + c[7]) / 2 + 10);
        // The first corner's x moved by the 20-pixel drag, checked to within half a pixel.
        assertEquals(c[0] + 20, StickerProbe.corners(sticker)[0], 0.5f);
        c = StickerProbe.corners(sticker);
        // Corner 2,3 is tapped after the move, using fresh corners; this flips the sticker.
        tap(editor.stickerView, c[2], c[3]);
        assertTrue(StickerProbe.flipped(sticker));
        ((SeekBar) editor.findViewById(R.id.fps_sb_opacity)).setProgress(50);
        // Progress 50 gives alpha 127, half of 255 rounded down.
        assertEquals(127, sticker.getDrawable().getAlpha());

        // Corner 0,1 deletes the sticker, which also closes the sticker tool.
        tap(editor.stickerView, c[0], c[1]);
        assertNull(editor.stickerView.getCurrentSticker());
        assertNull(editor.currentTool);
    }

    @Test
    public void textStickerTakesTextColoursFontAlignmentAndStyle() throws Exception {
        click(R.id.item_text);
        // Opening the text tool creates the TextSticker at once and makes it current.
        TextSticker sticker = (TextSticker) editor.stickerView.getCurrentSticker();
        ((EditText) editor.findViewById(R.id.fpt_et_text)).setText("Boo");
        // Edits in the text field reach the sticker right away.
        assertEquals("Boo", sticker.getText());

        click(R.id.fpt_btn_color);
        pickRed();
        assertEquals(Color.RED, sticker.getTextColor());
        click(R.id.fpt_btn_background);
        pickRed();
        assertEquals(Color.RED, sticker.getBackgroundColor());

        click(R.id.fpt_btn_font);
        androidx.appcompat.app.AlertDialog fonts = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, fonts.getListView().getAdapter().getCount());
        // Choosing row 1 and confirming gives the sticker the second loaded typeface.
        fonts.getListView().performItemClick(null, 1, 1);
        fonts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(editor.fontTypefaces.get(1), StickerProbe.typeface(sticker));

        click(R.id.fpt_btn_align_right);
        click(R.id.fpt_btn_bold);
        click(R.id.fpt_btn_italic);
        click(R.id.fpt_btn_underline);
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, sticker.getTextAlign());
        // Bold and underline are set as paint flags and italic as a typeface style, so each is
        // checked apart.
        assertEquals(Paint.FAKE_BOLD_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG, sticker.getFlags());
        assertEquals(Typeface.ITALIC, sticker.getStyleFlags());

        // applied, then opened again through the sticker's edit icon: the panel shows its colours
        click(R.id.rightButton);
        float[] c = StickerProbe.corners(sticker);
        // Tap the centre to select the applied sticker, then corner 4,5 to open its edit panel.
        tap(editor.stickerView, (c[0] + c[6]) / 2, (c[1] + c[7]) / 2);
        tap(editor.stickerView, c[4], c[5]);
        // The panel shows the background colour the sticker already has.
        assertEquals(Color.RED, ((ColorDrawable) editor.findViewById(R.id.fpt_view_background_color).getBackground()).getColor());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void transformRotatesFlipsAndCropsThroughCropScreen() throws Exception {
        // 300 and 200 from the picked photo.
        int width = editor.photoBitmap.getWidth(), height = editor.photoBitmap.getHeight();
        click(R.id.item_transform);
        click(R.id.item_transform_rotate);
        // A rotation swaps width and height of the working bitmap.
        assertEquals(height, editor.editBitmap.getWidth());
        assertEquals(width, editor.editBitmap.getHeight());
        click(R.id.item_flip_hor);
        assertTrue(editor.hasTransformChanges());
        // The red left half is on top once rotated; a left-right flip of that keeps it on top.
        assertEquals(Color.RED, editor.editBitmap.getPixel(height / 2, 10));

        click(R.id.item_crop);
        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen gets a file that exists, holding the bitmap being edited.
        assertTrue(new File(crop.getStringExtra("image_path")).exists());
        // A 120x120 picture stands in as the crop result, so the bitmap becomes square.
        String cropped = picture("cropped.png", 120, 120).getPath();
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("crop_file_path", cropped));
        waitFor(() -> editor.editBitmap.getWidth() == editor.editBitmap.getHeight());
        click(R.id.rightButton);
        // Only applying copies the cropped bitmap into photoBitmap.
        assertEquals(editor.photoBitmap.getWidth(), editor.photoBitmap.getHeight());
    }

    @Test
    public void backAsksBeforeLeavingAToolWithEditsAndBottomBarCancels() throws Exception {
        click(R.id.item_filter);
        clickItem(R.id.fp_filter_list, 2);
        // Back with an unapplied filter asks first instead of leaving.
        editor.onBackPressed();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button discards the filter and closes the tool.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", editor.filterConfig);
        assertNull(editor.currentTool);

        click(R.id.item_filter);
        clickItem(R.id.fp_filter_list, 2);
        editor.onBackPressed();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button applies row 2's filter config.
        assertEquals("@adjust saturation 0", editor.savedFilterConfig);

        click(R.id.item_transform);
        click(R.id.item_transform_rotate);
        // The bottom bar's left button cancels without a dialog; the rotation is undone, so the
        // width is the photo's again.
        click(R.id.leftButton);
        assertNull(editor.currentTool);
        assertEquals(editor.photoBitmap.getWidth(), editor.editBitmap.getWidth());

        editor.onBackPressed();
        // Back with no tool open leaves the editor.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveWritesPictureUnderPicturesAndOpensShareScreen() throws Exception {
        click(R.id.action_save_edit);
        // Saving finishes later, so wait until the share screen has been started.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals("com.telretor.ghostphoto.ui.share.ShareActivity", share.getComponent().getClassName());
        File saved = new File(share.getData().getPath());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), size);
        // The saved picture has the canvas's pixel size and lies in the public Pictures directory.
        assertEquals(editor.canvasContainer.getWidth(), size.outWidth);
        assertEquals(editor.canvasContainer.getHeight(), size.outHeight);
        assertTrue(saved.getPath().startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()));
    }
}
