/*
 * Robolectric tests that drive FreeStyleActivity through its tool buttons and check the results in
 * card bitmaps, layout params and the activity's own fields. Each test makes PNG photos with
 * photos(), then opens the activity with open(), which waits until the collage holds one card per
 * photo. Tests then click tool views, feed picker results back through the shadow activity, and
 * read pixels back with cardColor(). After input, click() and slide() idle the main looper so that
 * posted work runs before the asserts, and idleUntil covers work that finishes later.
 */
package com.solvenor.catcamera.freestyle;

import static com.telretor.ghostphoto.FakeDevice.idleUntil;
import static com.telretor.ghostphoto.FakeDevice.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.content.AppPrefs;
import app.content.ColorPalette;
import app.frame.ui.FrameCategory;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.prineto.android.collageviews.CardView;
import com.solvenor.catcamera.CropImageActivity;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.frame.EffectActivity;
import com.telretor.ghostphoto.ui.share.ShareActivity;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.wysaid.view.ImageGLSurfaceView;

/**
 * Native graphics mode gives real Bitmap pixel storage, PNG and JPEG encoding and decoding, so
 * getPixel and decoded sizes in these tests reflect actual image content.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeStyleActivityTest {
    /**
     * Set by open(); every test calls open() first because the helpers below all read this field.
     */
    private FreeStyleActivity activity;

    /** One 60x40 PNG per colour, the left half in that colour and the right half black. */
    private static ArrayList<Image> photos(int... colors) throws Exception {
        // Ids follow list order (0, 1, 2, …), and files go to the app cache dir under unique temp
        // names, so repeated calls never overwrite earlier photos.
        ArrayList<Image> images = new ArrayList<>();
        for (int color : colors) {
            File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
            Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLACK);
            // Stride 30 with a 30x40 region writes 1200 pixels, covering columns 0 to 29 of every
            // row and leaving columns 30 to 59 black.
            bitmap.setPixels(fill(30 * 40, color), 0, 30, 0, 0, 30, 40);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            images.add(new Image(images.size(), file.getName(), file.getPath(), true));
        }
        return images;
    }

    private static int[] fill(int size, int color) {
        int[] pixels = new int[size];
        Arrays.fill(pixels, color);
        return pixels;
    }

    /**
     * Passes the photos under "list_image" and runs the full create-to-resume lifecycle; cards may
     * appear only after setup returns, hence the wait on the card count.
     */
    private void open(int... colors) throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FreeStyleActivity.class)
                .putParcelableArrayListExtra("list_image", photos(colors));
        activity = Robolectric.buildActivity(FreeStyleActivity.class, start).setup().get();
        idleUntil(() -> activity.collageView.getCount() == colors.length);
    }

    /**
     * Index follows the order of collageView.cards, which the to-top test shows is also stacking
     * order.
     */
    private CardView card(int index) {
        return activity.collageView.cards.get(index);
    }

    /** The colour at the card picture's left (x 2) or right edge. */
    private int cardColor(int index, boolean left) {
        // Samples a few pixels in from the edge on the middle row; for an unscaled 60x40 picture
        // that is (2, 20) on the left and (57, 20) on the right.
        Bitmap bitmap = ((BitmapDrawable) card(index).getDrawable()).getBitmap();
        return bitmap.getPixel(left ? 2 : bitmap.getWidth() - 3, bitmap.getHeight() / 2);
    }

    /**
     * Idling after the click lets handlers that post to the main looper finish before the caller
     * asserts.
     */
    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowActivity.IntentForResult started(Class<?> type) {
        // Each call consumes the next recorded start-for-result, so repeated calls check started
        // activities in order.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /**
     * Mimics an album picker returning one freshly made photo under "images" with RESULT_OK.
     */
    private void pickResult(ShadowActivity.IntentForResult pick, int color) throws Exception {
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("images", photos(color)));
    }

    private void touch(View view, int action, float x, float y) {
        // Down time and event time are both now with no meta state; a DOWN then UP pair at one
        // point reads as a tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Presses and lets go of a seek bar at the fraction of its width. */
    private void slide(SeekBar bar, float fraction) throws Exception {
        // Maps the fraction onto the track between the paddings; for width 200 with 10 px padding
        // each side, 0.4 gives 10 + 0.4 × 180 = 82.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensThePhotosAsCardsAndAddsMoreUpToNine() throws Exception {
        // Cards follow the intent's photo order, so card 0 is red and card 1 blue on their left
        // halves.
        open(Color.RED, Color.BLUE);
        assertEquals(Color.RED, cardColor(0, true));
        assertEquals(Color.BLUE, cardColor(1, true));

        click(R.id.addMore);
        ShadowActivity.IntentForResult pick = started(AlbumSelectActivity.class);
        // A cancel with null data must not leave the add button stuck or throw.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick leaves the tool usable.
        click(R.id.addMore);
        pick = started(AlbumSelectActivity.class);
        // With two cards already open, the picker is asked for at most 7 more.
        assertEquals(7, pick.intent.getIntExtra("limit", 0));
        pickResult(pick, Color.GREEN);
        // Photos picked in are added after the existing cards, so the green one becomes card 2.
        idleUntil(() -> activity.collageView.getCount() == 3);
        assertEquals(Color.GREEN, cardColor(2, true));
    }

    @Test
    public void ratioFitsTheCanvasAndOriginalRestoresIt() throws Exception {
        open(Color.RED);
        click(R.id.ratioTool);
        // The params object is fetched once and read after later clicks, so the test relies on the
        // activity changing this instance's width and height rather than replacing it.
        ViewGroup.LayoutParams canvas = activity.collageContainer.getLayoutParams();
        click(R.id.tv_ratio_1_1);
        // 1:1 takes the shorter canvas side; a 1080x1500 canvas would give a 1080x1080 container.
        int side = (int) Math.min(activity.canvasWidth, activity.canvasHeight);
        assertTrue(side > 0);
        assertEquals(side, canvas.width);
        assertEquals(side, canvas.height);
        click(R.id.tv_original);
        assertEquals((int) activity.canvasWidth, canvas.width);
        assertEquals((int) activity.canvasHeight, canvas.height);
    }

    @Test
    public void backgroundColourAndImageAndCardBorders() throws Exception {
        open(Color.RED);
        click(R.id.backgroundTool);
        // The second swatch of the background colour list sets the background view to #FF8A80.
        item(activity.findViewById(R.id.fpbg_color_list), 1).performClick();
        assertEquals(Color.parseColor("#FF8A80"), ((ColorDrawable) activity.backgroundImage.getBackground()).getColor());
        click(R.id.fpbg_btn_pick_image);
        ShadowActivity.IntentForResult pick = started(AlbumSelectActivity.class);
        // The background picker is started with a "type" extra of 1, unlike the card pickers.
        assertEquals(1, pick.intent.getIntExtra("type", 0));
        pickResult(pick, Color.GREEN);
        idleUntil(() -> activity.backgroundImage.getDrawable() != null);
        assertNotNull(activity.backgroundImage.getDrawable());

        click(R.id.borderTool);
        ((SeekBar) activity.findViewById(R.id.seek_bar)).setProgress(20);
        assertEquals(20f, card(0).borderWidth, 0f);
        RecyclerView swatches = activity.findViewById(R.id.recycler_view);
        item(swatches, 2).findViewById(R.id.img_color).performClick();
        // The third border swatch maps to the third palette entry.
        assertEquals(Color.parseColor(ColorPalette.getColors().get(2)), card(0).borderColor);
        // Only the cards took that colour.
        assertEquals(Color.parseColor("#FF8A80"), ((ColorDrawable) activity.backgroundImage.getBackground()).getColor());
    }

    @Test
    public void filterAllWithItsIntensityAndOverlayWithItsOpacity() throws Exception {
        open(Color.RED, Color.BLUE);
        Bitmap first = ((BitmapDrawable) card(0).getDrawable()).getBitmap();
        click(R.id.filterTool);
        item(activity.findViewById(R.id.filter_all_list), 2).performClick();
        idleUntil(() -> activity.progressBar.getVisibility() == View.GONE);
        // One filter config is stored per card, so a filter applied to all cards with two cards
        // open yields two equal entries.
        assertEquals(Arrays.asList("@adjust saturation 0", "@adjust saturation 0"), activity.filterConfigs);
        // A finished render swaps in a new bitmap object rather than drawing into the old one.
        assertNotEquals(first, ((BitmapDrawable) card(0).getDrawable()).getBitmap());
        assertEquals(Color.RED, cardColor(0, true));
        assertEquals(Color.BLUE, cardColor(1, true));
        slide(activity.findViewById(R.id.filter_all_intensity), 0.4f);
        // The tolerance allows for the touch position rounding to a seek bar step.
        assertEquals(0.4f, activity.filterIntensity, 0.02f);

        // The file name matches the "name" in the overlay JSON, which is how the entry finds its
        // picture in the files dir.
        File overlay = new File(activity.getFilesDir(), "ghosts.png");
        try (FileOutputStream out = new FileOutputStream(overlay)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppPrefs.setOverlayJson("[{\"name\":\"ghosts.png\",\"thumb\":\"\",\"full\":\"\"}]");
        // Back closes the filter panel so the overlay tool can open.
        activity.onBackPressed();
        click(R.id.overlayTool);
        RecyclerView overlays = activity.findViewById(R.id.fpy_overlay_list);
        idleUntil(() -> overlays.getAdapter().getItemCount() == 2);
        item(overlays, 0).performClick();
        idleUntil(() -> activity.overlayImage.getDrawable() != null);
        // A fresh overlay starts at alpha 127, roughly half of 255.
        assertEquals(127, activity.overlayImage.getImageAlpha());
        slide(activity.findViewById(R.id.fps_sb_opacity), 0.6f);
        // 0.6 × 255 = 153, with 3 units of slack for slider rounding.
        assertEquals(153, activity.overlayImage.getImageAlpha(), 3);
    }

    @Test
    public void filterChangesWaitForTheRunningRenderAndItGoesOnPastMissingPhotos() throws Exception {
        open(Color.RED, Color.BLUE);
        List<Integer> renders = new ArrayList<>();
        // The replacement surface logs which photo index each render asks for, so the test can see
        // overlapping or restarted runs.
        activity.glSurface = new ImageGLSurfaceView(activity) {
            @Override
            public void getResultBitmap(QueryResultBitmapCallback callback) {
                renders.add(activity.currentImageIndex);
                super.getResultBitmap(callback);
            }
        };
        // Deleting photo 1's original file makes that photo unloadable for later filter runs.
        new File(activity.originalPaths.get(1)).delete();
        click(R.id.filterTool);
        item(activity.findViewById(R.id.filter_all_list), 2).performClick();
        SeekBar intensity = activity.findViewById(R.id.filter_all_intensity);
        // A tap mid-track changes intensity while the first filter run is still rendering,
        // requesting a second run.
        touch(intensity, MotionEvent.ACTION_DOWN, intensity.getWidth() / 2f, intensity.getHeight() / 2f);
        touch(intensity, MotionEvent.ACTION_UP, intensity.getWidth() / 2f, intensity.getHeight() / 2f);
        // Until the first photo's render is taken, no second run renders beside it.
        for (int i = 0; i < 100 && renders.size() < 2; i++) {
            Thread.sleep(10);
        }
        assertTrue(renders.size() < 2);
        idleUntil(() -> activity.progressBar.getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        // Then the run starts again at the first photo; the missing one keeps its card's picture.
        assertEquals(Arrays.asList(0, 0), renders);
        assertEquals(Color.BLUE, cardColor(1, true));

        // With every card removed a filter has nothing to render.
        activity.collageView.touchCallback.onCardRemoved(card(1));
        activity.collageView.touchCallback.onCardRemoved(card(0));
        // The filter must still clear the progress bar when there are no cards to render.
        item(activity.findViewById(R.id.filter_all_list), 1).performClick();
        idleUntil(() -> activity.progressBar.getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void stickerFromThePanelAndTextStickerTakesTheTextPanelsEdits() throws Exception {
        // One category with one sticker loaded from app assets, so the panel should list exactly
        // one item.
        AppPrefs.setStickerJson("{\"Cats\": {\"a\": {\"name\": \"cat_black.png\", \"thumb\": \"\","
                + " \"full\": \"stickers/cat_face/cat_black.png\", \"fromAssets\": true}}}");
        open(Color.RED);
        click(R.id.stickerTool);
        RecyclerView stickers = activity.findViewById(R.id.sticker_icon_recyclerView);
        idleUntil(() -> stickers.getAdapter().getItemCount() == 1);
        item(stickers, 0).performClick();
        assertTrue(activity.stickerView.getCurrentSticker() instanceof DrawableSticker);

        // Back closes the sticker panel before the text tool opens.
        activity.onBackPressed();
        click(R.id.textTool);
        // Opening the text tool adds a text sticker with the default string and makes it current.
        TextSticker sticker = (TextSticker) activity.stickerView.getCurrentSticker();
        assertEquals(activity.getString(R.string.default_sticker_text), sticker.getText());
        ((EditText) activity.findViewById(R.id.fpt_et_text)).setText("Boo");
        assertEquals("Boo", sticker.getText());
        click(R.id.fpt_btn_bold);
        click(R.id.fpt_btn_underline);
        // Only the bold and underline bits are compared, since the paint may carry other flags
        // too.
        assertEquals(Paint.FAKE_BOLD_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG,
                sticker.getFlags() & (Paint.FAKE_BOLD_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG));
    }

    @Test
    public void cardToolsAndDelete() throws Exception {
        open(Color.RED, Color.BLUE);
        String bluePath = activity.originalPaths.get(1);
        CardView blue = card(1);
        // Tapping the card's centre selects it and opens the per-card tools.
        touch(blue, MotionEvent.ACTION_DOWN, blue.getWidth() / 2f, blue.getHeight() / 2f);
        touch(blue, MotionEvent.ACTION_UP, blue.getWidth() / 2f, blue.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FrameCategory.TOOLS_TYPE, activity.toolType);

        click(R.id.item_flip_hor);
        // After a horizontal flip the black half is on the left and blue on the right.
        assertEquals(Color.BLACK, cardColor(1, true));
        assertEquals(Color.BLUE, cardColor(1, false));
        int width = blue.getBitmap().getWidth();
        click(R.id.item_rotate);
        // A quarter turn swaps the sides, so the old width becomes the new height.
        assertEquals(width, blue.getBitmap().getHeight());
        click(R.id.item_crop);
        // Crop and effect both receive the selected card's original file path, not its edited
        // bitmap.
        assertEquals(bluePath, started(CropImageActivity.class).intent.getStringExtra("image_path"));
        click(R.id.item_effect);
        assertEquals(bluePath, started(EffectActivity.class).intent.getStringExtra("image_path"));

        // The last list position is the top, so blue at index 1 stays put; raising red moves it to
        // the end and blue to index 0.
        click(R.id.item_to_top);
        assertEquals(blue, card(1));
        activity.collageView.setCardSelected(card(0));
        click(R.id.item_to_top);
        assertEquals(blue, card(0));
        // originalPaths is reordered in step with the cards.
        assertEquals(bluePath, activity.originalPaths.get(0));

        activity.collageView.setCardSelected(blue);
        click(R.id.item_change_photo);
        pickResult(started(AlbumSelectActivity.class), Color.GREEN);
        // Change photo replaces the selected card's picture in place, now at index 0.
        idleUntil(() -> cardColor(0, true) == Color.GREEN);
        assertEquals(Color.GREEN, cardColor(0, true));

        // The selected card draws a delete badge in its top-left corner.
        blue.draw(new Canvas(Bitmap.createBitmap(blue.getWidth(), blue.getHeight(), Bitmap.Config.ARGB_8888)));
        touch(blue, MotionEvent.ACTION_DOWN, 10, 10);
        touch(blue, MotionEvent.ACTION_UP, 10, 10);
        // Deleting removes the card, its path and its filter config together, keeping all three
        // lists the same length.
        assertEquals(1, activity.collageView.getCount());
        assertEquals(1, activity.originalPaths.size());
        assertEquals(1, activity.filterConfigs.size());
    }

    @Test
    public void applyCancelBackAndSaveToTheShareScreen() throws Exception {
        open(Color.RED);
        click(R.id.borderTool);
        // Both the apply and cancel buttons close the open tool and reset toolType to UNKNOWN.
        click(R.id.rightButton);
        assertEquals(FrameCategory.UNKNOWN, activity.toolType);
        click(R.id.borderTool);
        click(R.id.leftButton);
        assertEquals(FrameCategory.UNKNOWN, activity.toolType);

        activity.onBackPressed();
        // Back with unsaved work raises a dialog instead of finishing, and pressing its neutral
        // button leaves the activity open for the save below.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        shadowOf(activity).clickMenuItem(R.id.action_save);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The saved file lands in a GhostPhoto folder under Pictures and is passed to the share
        // screen as the intent data.
        File saved = new File(share.getData().getPath());
        assertEquals("GhostPhoto", saved.getParentFile().getName());
        assertEquals(Environment.DIRECTORY_PICTURES, saved.getParentFile().getParentFile().getName());
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        // The decoded JPEG is as wide as the collage container, so the save captures the container
        // at its laid-out size.
        assertEquals(activity.collageContainer.getWidth(), BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        activity.onBackPressed();
        // After saving, back finishes the activity at once.
        assertTrue(activity.isFinishing());
    }
}
