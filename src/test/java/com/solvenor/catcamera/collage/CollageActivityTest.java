/*
 * Exercises the collage editor in Robolectric with native graphics, so drawn pixels can be read
 * back. Each test builds the editor from generated PNGs, each with a known colour on its left half
 * and black on its right, then runs the main looper until loading ends, because photos load on
 * other threads. Helpers click, tap and slide views and then advance the looper by 20 ms. pixel
 * renders the puzzle view into a bitmap, so layouts, flips and rotations are checked by colour at
 * fractional positions. Tests that need the panel lists start the file host and build the splash
 * screen first; the host is stopped after every test.
 */
package com.solvenor.catcamera.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.content.AppPrefs;
import app.content.ColorPalette;
import app.frame.ui.ColorListFragment;
import app.frame.ui.FrameCategory;
import app.frame.ui.StickerFragment;
import app.puzzle.ImageDetailFragment;
import app.puzzle.PuzzleUtils;
import app.ui.panel.OverlayFragment;
import app.ui.panel.TextFragment;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.solvenor.catcamera.CropImageActivity;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.frame.BackgroundFragment;
import com.solvenor.catcamera.frame.EffectActivity;
import com.solvenor.catcamera.freestyle.FilterFragment;
import com.telretor.ghostphoto.ui.SplashActivity;
import com.telretor.ghostphoto.ui.share.ShareActivity;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.TextSticker;
import filehost.FileHost;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.wysaid.view.ImageGLSurfaceView;

import puzzle.shape.HexagonPiece;
import puzzle.shape.ShapePuzzleLayout;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityTest {
    /**
     * Four colours, so start takes at most four photos; a count of five would index past this
     * array.
     */
    private static final int[] LEFT = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    private static final int RIGHT = Color.BLACK;
    private ActivityController<CollageActivity> controller;
    private CollageActivity activity;

    /**
     * This runs after every test, including those that never started the host.
     */
    @After
    public void stopHost() {
        FileHost.stop();
    }

    /**
     * Starts the editor with count picked photos, photo i red, green, blue or yellow on its left
     * half and black on its right, and waits until they are in the puzzle.
     */
    private void start(int count) throws Exception {
        // start may be called twice in one test. Each call builds a new activity and replaces
        // controller and activity, and photos with the same index are rewritten under the same
        // file name.
        ArrayList<Image> images = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            images.add(photo("photo" + i + ".png", LEFT[i]));
        }
        controller = build(images).setup().visible();
        activity = controller.get();
        // Loading counts as done when the progress bar is gone and the puzzle view has been laid
        // out with a width.
        waitFor(() -> activity.loadingProgress.getVisibility() == View.GONE && activity.puzzleView.getWidth() > 0);
    }

    private static ActivityController<CollageActivity> build(ArrayList<Image> images) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), CollageActivity.class)
                .putParcelableArrayListExtra("list_image", images);
        return Robolectric.buildActivity(CollageActivity.class, intent);
    }

    /** A picked file that is no picture. */
    private static Image unreadable() throws Exception {
        // Plain text under a .png name, so the editor receives a picked file it cannot decode.
        File file = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "unreadable.png");
        Files.write(file.toPath(), "no picture".getBytes());
        return new Image(0, file.getName(), file.getAbsolutePath(), true);
    }

    private static Image photo(String name, int left) throws Exception {
        File file = new File(ApplicationProvider.getApplicationContext().getCacheDir(), name);
        // The bitmap is erased to black, then clipped to x 0..99 so drawColor paints only the left
        // half. Pixels 0–99 get the left colour and pixels 100–199 stay black.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(RIGHT);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, 100, 200);
        canvas.drawColor(left);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Image(0, name, file.getAbsolutePath(), true);
    }

    private static void idle() {
        // idleFor advances the paused main looper's clock by 20 ms and runs everything due by
        // then, including delayed posts in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper until the condition holds: photos load on other threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 10 ms of real time and advances the looper by 20 ms. At most 500
        // rounds run (about 5 s of real time), and the final assert turns a timeout into a failure
        // instead of a silent return.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Idling first commits any pending fragment transaction before the lookup. cast returns null
     * for an empty container but throws if another panel type is there.
     */
    private <T extends Fragment> T panel(Class<T> type) {
        idle();
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void clickItem(RecyclerView list, int position) throws InterruptedException {
        // RecyclerView creates holders only for laid-out positions, so the click waits until the
        // position has one rather than dereferencing null.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** The colour the puzzle shows at (x, y), as parts of its width and height. */
    private int pixel(float x, float y) {
        View view = activity.puzzleView;
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown.getPixel((int) (x * view.getWidth()), (int) (y * view.getHeight()));
    }

    private void tapPuzzle(float x, float y) {
        View view = activity.puzzleView;
        long now = SystemClock.uptimeMillis();
        // Both events share the down time, and the up comes 10 ms later, so the pair reads as a
        // tap at the fraction-scaled point.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x * view.getWidth(), y * view.getHeight(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x * view.getWidth(), y * view.getHeight(), 0));
        idle();
    }

    /** Presses and lets go of a seek bar, without running the main looper. */
    private static void press(SeekBar bar) {
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
    }

    private void slide(int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        // setProgress calls the bar's change listener as a user drag would; idle then runs the
        // redraw that follows.
        bar.setProgress(progress);
        idle();
    }

    @Test
    public void onePhotoGoesInAShapeOverItsBackgroundAndSeveralInAGrid() throws Exception {
        start(1);
        assertTrue(activity.adjustPanel.isShown());
        assertTrue(activity.findViewById(R.id.shapeColorTool).isShown());
        ShapePuzzleLayout shape = (ShapePuzzleLayout) activity.puzzleLayout;
        // The shape's corner is rounded off: its box corner is background there.
        float left = shape.shape.getLeft() + 3;
        float top = shape.shape.getTop() + 3;
        assertFalse(shape.getArea(1).contains(left, top));
        slide(R.id.radianSeekBar, 0);
        assertTrue(shape.getArea(1).contains(left, top));
        float width = shape.shape.getWidth();
        // Padding 100 must shrink the shape below the width saved before the slide.
        slide(R.id.paddingSeekBar, 100);
        assertTrue(shape.shape.getWidth() < width);

        start(3);
        assertFalse(activity.adjustPanel.isShown());
        assertFalse(activity.findViewById(R.id.shapeColorTool).isShown());
        // Three photos: one across the top, two side by side below.
        assertEquals(LEFT[0], pixel(0.3f, 0.25f));
        assertEquals(RIGHT, pixel(0.7f, 0.25f));
        assertEquals(LEFT[1], pixel(0.1f, 0.75f));
        assertEquals(LEFT[2], pixel(0.6f, 0.75f));
    }

    @Test
    public void pickedLayoutRearrangesThePhotos() throws Exception {
        start(3);
        click(R.id.layoutTool);
        RecyclerView layouts = panel(LayoutPickerFragment.class).layoutList;
        // The list must offer exactly the layouts PuzzleUtils gives for three photos.
        assertEquals(PuzzleUtils.getLayouts(3).size(), layouts.getAdapter().getItemCount());
        clickItem(layouts, 2);
        // Choosing a layout puts the photos back into the puzzle, so the test waits until the
        // progress bar is gone again.
        waitFor(() -> activity.loadingProgress.getVisibility() == View.GONE);
        // All three in one row now.
        assertEquals(LEFT[0], pixel(0.1f, 0.5f));
        assertEquals(LEFT[1], pixel(0.4f, 0.5f));
        // 0.1, 0.4 and 0.72 each fall in the left part of one third of the width (0–0.33,
        // 0.33–0.67 and 0.67–1), so each reads one photo's colour.
        assertEquals(LEFT[2], pixel(0.72f, 0.5f));

        start(1);
        click(R.id.layoutTool);
        // For a single photo, item 1 of the layout list must give the shape layout a hexagon.
        clickItem(panel(LayoutPickerFragment.class).layoutList, 1);
        assertTrue(((ShapePuzzleLayout) activity.puzzleLayout).shape instanceof HexagonPiece);
    }

    @Test
    public void panelsFilterBorderCornerAndBackgroundTheCollage() throws Exception {
        start(2);
        click(R.id.borderTool);
        slide(R.id.collage_border_bar, 20);
        // A border of 20 moves the first area's left edge to 20.
        assertEquals(20, activity.puzzleLayout.getArea(0).getBounds().left, 0.01);
        click(R.id.rightButton);

        click(R.id.cornerTool);
        slide(R.id.collage_corner_bar, 40);
        // A corner value of 40 becomes the first cell's radius.
        assertEquals(40, ((PuzzleUtils.Cell) activity.puzzleLayout.getArea(0)).radius, 0.01);
        click(R.id.rightButton);

        click(R.id.backgroundTool);
        // Only a single photo is blurred into the background: the grid's panel has no blur slider.
        assertEquals(View.GONE, panel(BackgroundFragment.class).getView().findViewById(R.id.fpbg_sb_blur).getVisibility());
        clickItem(panel(BackgroundFragment.class).colorList, 1);
        // The colour string at index 1 of the panel's list, once parsed, must become the puzzle
        // view's background colour.
        assertEquals(Color.parseColor(panel(BackgroundFragment.class).colors.get(1)), ((ColorDrawable) activity.puzzleView.getBackground()).getColor());
        click(R.id.rightButton);

        // This reference is kept so that assertNotSame can show the filter replaced the bitmap
        // object.
        Bitmap first = activity.pieceBitmaps.get(0);
        click(R.id.filterTool);
        assertNotNull(panel(FilterFragment.class));
        clickItem(activity.findViewById(R.id.filter_all_list), 1);
        waitFor(() -> activity.loadingProgress.getVisibility() == View.GONE);
        assertNotSame(first, activity.pieceBitmaps.get(0));
        // After item 1 is picked, index 1 of filterConfigs must hold the saturation config.
        assertEquals("@adjust saturation 1.5", activity.filterConfigs.get(1));
    }

    @Test
    public void photosLaidOutWhileStoppedShowOnReturnAndNoReadablePhotoClosesTheEditor() throws Exception {
        start(3);
        click(R.id.layoutTool);
        RecyclerView layouts = panel(LayoutPickerFragment.class).layoutList;
        waitFor(() -> layouts.findViewHolderForAdapterPosition(2) != null);
        // The click is sent without idling, so putting the photos into the new layout is still
        // pending when the activity is paused and stopped.
        layouts.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The user leaves before the photos are put in the new layout, and comes back.
        controller.pause().stop();
        // About 300 ms of sleep and looper time pass while the activity is stopped, before it is
        // restarted.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            idle();
        }
        controller.restart().resume();
        idle();
        // On return the progress bar must be gone, and the pixels must already show the one-row
        // layout.
        assertEquals(View.GONE, activity.loadingProgress.getVisibility());
        assertEquals(LEFT[0], pixel(0.1f, 0.5f));
        assertEquals(LEFT[2], pixel(0.72f, 0.5f));

        ArrayList<Image> images = new ArrayList<>();
        images.add(unreadable());
        // With only an unreadable photo picked, the editor must toast load_image_error and finish.
        activity = build(images).setup().get();
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.load_image_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filterChangesWaitForTheRunningRenderAndItGoesOnPastAnUnreadablePhoto() throws Exception {
        ArrayList<Image> images = new ArrayList<>();
        images.add(photo("photo0.png", LEFT[0]));
        images.add(unreadable());
        activity = build(images).setup().visible().get();
        waitFor(() -> activity.loadingProgress.getVisibility() == View.GONE);
        List<Integer> renders = new ArrayList<>();
        // The GL view is swapped after loading, so the initial load is not counted. The subclass
        // records currentPiecePosition at each result request, which shows the piece each render
        // was for.
        activity.glImageView = new ImageGLSurfaceView(activity) {
            @Override
            public void getResultBitmap(QueryResultBitmapCallback callback) {
                renders.add(activity.currentPiecePosition);
                super.getResultBitmap(callback);
            }
        };
        click(R.id.filterTool);
        RecyclerView filters = activity.findViewById(R.id.filter_all_list);
        waitFor(() -> filters.findViewHolderForAdapterPosition(1) != null);
        filters.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The intensity press arrives while the render started by the filter click is still
        // running, since neither action idles the looper.
        press(activity.findViewById(R.id.filter_all_intensity));
        // Until the first piece's render is taken, no second run renders beside it.
        for (int i = 0; i < 100 && renders.size() < 2; i++) {
            Thread.sleep(10);
        }
        assertTrue(renders.size() < 2);
        waitFor(() -> activity.loadingProgress.getVisibility() == View.GONE);
        // Then the run starts again at the first piece; the unreadable photo is passed over.
        assertEquals(Arrays.asList(0, 0), renders);
    }

    @Test
    public void onePhotoTakesShapeColourOverlayAndBlurredBackground() throws Exception {
        // The host serves the lists and the splash screen stores them; the colour, overlay and
        // background panels read them.
        FileHost.start();
        Robolectric.buildActivity(SplashActivity.class).setup();
        start(1);
        click(R.id.shapeColorTool);
        ColorListFragment colors = panel(ColorListFragment.class);
        waitFor(() -> colors.recyclerView.findViewHolderForAdapterPosition(2) != null);
        // The click goes to the item's color_imageView child rather than the item view itself.
        colors.recyclerView.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.color_imageView).performClick();
        assertEquals(Color.parseColor(colors.colors.get(2)), ((ColorDrawable) activity.puzzleView.getBackground()).getColor());
        click(R.id.rightButton);

        click(R.id.overlayTool);
        OverlayFragment overlays = panel(OverlayFragment.class);
        clickItem(overlays.overlayList, 0);
        waitFor(() -> activity.overlayView.getDrawable() != null);
        // An overlay starts at alpha 127, and Cancel clears it to 0.
        assertEquals(127, activity.overlayView.getImageAlpha());
        click(R.id.leftButton);
        assertEquals(0, activity.overlayView.getImageAlpha());

        // The flipped photo replaces the one the background is blurred from.
        tapPuzzle(0.5f, 0.5f);
        click(R.id.item_flip_hor);
        click(R.id.leftButton);
        click(R.id.backgroundTool);
        Bitmap background = activity.pieceBitmaps.get(0);
        SeekBar blur = panel(BackgroundFragment.class).getView().findViewById(R.id.fpbg_sb_blur);
        assertEquals(View.VISIBLE, blur.getVisibility());
        // A DPAD_LEFT key press moves the blur slider by one step, and pieceBitmaps' first entry
        // must then be a different object.
        blur.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        idle();
        assertNotSame(background, activity.pieceBitmaps.get(0));

        // Shown again, the colour strip holds the palette once.
        click(R.id.shapeColorTool);
        // Reopening the tool must not append the palette a second time.
        assertEquals(ColorPalette.getColors().size(), panel(ColorListFragment.class).recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void stickerAndTextToolsAddStickersTheTextPanelEdits() throws Exception {
        FileHost.start();
        Robolectric.buildActivity(SplashActivity.class).setup();
        start(2);
        click(R.id.stickerTool);
        // The first sticker in the panel is added as a DrawableSticker and applied with the right
        // button.
        clickItem(panel(StickerFragment.class).stickerView, 0);
        waitFor(() -> activity.stickerView.getCurrentSticker() instanceof DrawableSticker);
        click(R.id.rightButton);

        click(R.id.textTool);
        // Opening the text tool adds a sticker with the default text and makes it current. Typing
        // in the panel's field then changes that same sticker.
        TextSticker sticker = (TextSticker) activity.stickerView.getCurrentSticker();
        assertEquals(activity.getString(R.string.default_text), sticker.getText());
        ((EditText) panel(TextFragment.class).getView().findViewById(R.id.fpt_et_text)).setText("Boo");
        idle();
        assertEquals("Boo", sticker.getText());
    }

    @Test
    public void stickerToolWithNoStickerCategoriesOpensEmpty() throws Exception {
        start(1);
        // The JSON is stored after the editor starts and has no categories. The 300 ms real sleep
        // gives the panel's loading time to finish before the looper is idled.
        AppPrefs.setStickerJson("{}");
        click(R.id.stickerTool);
        Thread.sleep(300);
        idle();
        assertEquals(0, panel(StickerFragment.class).categoryView.getAdapter().getItemCount());
    }

    @Test
    public void tappedPhotoIsFlippedReplacedAndSentToCropAndEffect() throws Exception {
        start(2);
        // 0.25 falls in the first photo's cell, the left half of the two-photo grid.
        tapPuzzle(0.25f, 0.5f);
        assertNotNull(panel(ImageDetailFragment.class));
        assertEquals(LEFT[0], pixel(0.1f, 0.5f));
        // A horizontal flip puts black where the colour was. Two 90° rotations then make 180°, and
        // a flip plus 180° amounts to a vertical flip, so the left side is coloured again.
        click(R.id.item_flip_hor);
        assertEquals(RIGHT, pixel(0.1f, 0.5f));
        click(R.id.item_rotate);
        click(R.id.item_rotate);
        assertEquals(LEFT[0], pixel(0.1f, 0.5f));

        ShadowActivity shadow = shadowOf(activity);
        click(R.id.item_crop);
        Intent crop = shadow.getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // Crop receives the path of the first selected image.
        assertEquals(activity.selectedImages.get(0).path, crop.getStringExtra("image_path"));
        click(R.id.item_effect);
        assertEquals(EffectActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        click(R.id.item_change_photo);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(AlbumSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<Image> picked = new ArrayList<>();
        picked.add(photo("replacement.png", LEFT[3]));
        // The replacement comes back in the "images" extra and loads asynchronously, so the test
        // waits until the cell turns yellow.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", picked));
        waitFor(() -> pixel(0.1f, 0.5f) == LEFT[3]);
    }

    @Test
    public void doneAndBackCloseThePanelAndSaveOpensTheShareScreen() throws Exception {
        start(2);
        click(R.id.borderTool);
        assertNotNull(panel(BorderFragment.class));
        click(R.id.leftButton);
        // Cancel and back both leave no tool current.
        assertEquals(FrameCategory.UNKNOWN, activity.currentTool);
        click(R.id.cornerTool);
        activity.onBackPressed();
        assertEquals(FrameCategory.UNKNOWN, activity.currentTool);

        // Back with no panel open shows a dialog. Its positive button saves, opens the share
        // screen on the file written under Pictures/GhostPhoto, and clears hasChanges.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getData().getPath());
        assertTrue(saved.getParentFile().getPath().endsWith("Pictures/GhostPhoto"));
        assertTrue(saved.length() > 0);
        assertFalse(activity.hasChanges);
    }
}
