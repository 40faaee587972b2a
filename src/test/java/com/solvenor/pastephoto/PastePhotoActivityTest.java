/*
 * Exercises the photo editor screen under Robolectric's native graphics mode, so views really lay
 * out and draw and the tests can compare pixels. Each test starts the editor with a picked 300x200
 * blue photo. Tests that need downloadable stickers or backgrounds also start FileHost and run the
 * splash screen first, and stopHost ends the host after every test. Pictures load and download on
 * other threads, so the helpers poll: waitFor sleeps and idles the main looper until a condition
 * holds, and clickItem waits for a list row to exist before tapping it. Panels are read from the
 * single fragment container, so a panel check has to come after the tool click that shows that
 * panel.
 */
package com.solvenor.pastephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.editor.BackgroundListFragment;
import app.editor.BackgroundPagerFragment;
import app.editor.GalleryFragment;
import app.editor.StickerFragment;
import app.editor.TextEditFragment;
import app.util.ResourceManager;
import com.flask.colorpicker.ColorPickerView;
import com.prineto.android.collageviews.CardView;
import com.telretor.ghostphoto.ui.SplashActivity;
import com.telretor.ghostphoto.ui.share.ShareActivity;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.TextSticker;
import filehost.FileHost;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PastePhotoActivityTest {
    /**
     * Set by start, which every test calls before it touches the editor.
     */
    private PastePhotoActivity activity;

    @After
    public void stopHost() {
        FileHost.stop();
    }

    /**
     * Starts the editor as the home screen does, with a picked 300x200 photo's file as the data;
     * with content, the splash screen first stores the sticker and background lists the file host
     * serves.
     */
    private void start(boolean withContent) throws Exception {
        if (withContent) {
            FileHost.start();
            Robolectric.buildActivity(SplashActivity.class).setup();
        }
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), PastePhotoActivity.class)
                .setData(photo("picked.png", 300, 200));
        // visible() attaches the window so views get real sizes; frameRatio, the card widths and
        // the drawn bitmaps all depend on them.
        activity = Robolectric.buildActivity(PastePhotoActivity.class, intent).setup().visible().get();
        // Runs the posts that setup queued before the test looks at any panel.
        idle();
    }

    private static Uri photo(String name, int width, int height) throws Exception {
        File file = new File(ApplicationProvider.getApplicationContext().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Only the size of this solid bitmap matters to the checks: 300x200 gives a frame ratio of
        // 1.5 and 100x300 gives about 0.333.
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file URI, used both as the editor's start data and as the device picker's result data.
        return Uri.fromFile(file);
    }

    private static void idle() {
        // Advances the looper clock by 20 ms, so posts delayed up to that long run as well as
        // those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper until the condition holds: pictures load and download on other threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds, each a 10 ms sleep plus an idle, so about five seconds before giving
        // up.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // A condition that is still false after the last round fails the test here.
        assertTrue(condition.getAsBoolean());
    }

    private <T extends Fragment> T panel(Class<T> type) {
        // Throws ClassCastException if the container holds some other panel, and returns null if
        // the container is empty.
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    private static void clickItem(RecyclerView list, int position) throws InterruptedException {
        // A row exists only once the adapter has data and the list has laid out, and that can
        // trail the click that opened the panel.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private Bitmap background() {
        Drawable shown = activity.backgroundImage.getDrawable();
        // Null when the image view holds no BitmapDrawable, as after a colour is chosen, when the
        // colour is set on the view's background instead.
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
    }

    private float frameRatio() {
        // Width over height of the frame: the 300x200 pick gives 1.5, a square background 1, and
        // the 100x300 device photo about 0.333.
        return activity.photoFrame.getWidth() / (float) activity.photoFrame.getHeight();
    }

    /** Taps the first ghost of the gallery panel and returns the card it adds. */
    private CardView pasteGhost() throws InterruptedException {
        // The card count before the tap is the index the new card will take, since the new card is
        // read from that position.
        int count = activity.collageView.getCount();
        clickItem(panel(GalleryFragment.class).recyclerView, 0);
        // Also waiting for a non-zero width means the card has been laid out, so callers can tap
        // its centre or read its bitmap.
        waitFor(() -> activity.collageView.getCount() == count + 1 && activity.collageView.cards.get(count).getWidth() > 0);
        return activity.collageView.cards.get(count);
    }

    private static void tap(View view, float x, float y, long downTime) {
        // Down and up share one down time and point and are 10 ms apart, making a single tap; two
        // such taps 100 ms apart form the double tap that reopens an editor.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void select(CardView card) {
        tap(card, card.getWidth() / 2f, card.getHeight() / 2f, SystemClock.uptimeMillis());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search: the view itself first, then each child subtree in order; the first
        // match wins, and null means there is none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static RecyclerView backgroundPage(BackgroundPagerFragment pager, String title) {
        for (Fragment page : pager.getChildFragmentManager().getFragments()) {
            // Matches a page by its title; the result is null until the page with that title has
            // been created, so callers wait for it after selecting a tab.
            if (page instanceof BackgroundListFragment && title.equals(((BackgroundListFragment) page).title)) {
                return page.getView().findViewById(R.id.rv);
            }
        }
        return null;
    }

    private Bitmap drawStickers() {
        // The bitmap is the sticker view's own size, so rows and pixels line up between two draws.
        Bitmap bitmap = Bitmap.createBitmap(activity.stickerView.getWidth(), activity.stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        activity.stickerView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The first row where the two pictures differ; their height when none does. */
    private static int firstChangedRow(Bitmap a, Bitmap b) {
        for (int y = 0; y < a.getHeight(); y++) {
            // Scans from the top, so the result is the highest row that has any differing pixel.
            for (int x = 0; x < a.getWidth(); x++) if (a.getPixel(x, y) != b.getPixel(x, y)) return y;
        }
        return a.getHeight();
    }

    /** The last row holding the colour; -1 when none does. */
    private static int lastRowOf(Bitmap bitmap, int colour) {
        for (int y = bitmap.getHeight() - 1; y >= 0; y--) {
            // Scans from the bottom up; for red text, the result is the row of its lowest red
            // pixel.
            for (int x = 0; x < bitmap.getWidth(); x++) if (bitmap.getPixel(x, y) == colour) return y;
        }
        return -1;
    }

    @Test
    public void galleryTapPastesGhostAsCardOverPickedBackground() throws Exception {
        start(false);
        waitFor(() -> background() != null);
        // The 300x200 picked photo gives the frame a 1.5 ratio.
        assertEquals(1.5f, frameRatio(), 0.02f);
        // The gallery panel starts with two entries.
        assertEquals(2, panel(GalleryFragment.class).adapter.getItemCount());

        CardView card = pasteGhost();

        assertNotNull(card.getBitmap());
        // Pasting a card hides the paste tools.
        assertFalse(activity.pasteToolsVisible);
    }

    @Test
    public void backgroundComesFromLocalTabColourCountryDownloadAndDevice() throws Exception {
        start(true);
        activity.pasteTools.backgroundToolView.performClick();
        idle();
        BackgroundPagerFragment pager = panel(BackgroundPagerFragment.class);
        // Local comes first, followed by the categories the host served.
        assertEquals(List.of("Local", "Free Style", "Castle", "Forest"), pager.countries);

        Bitmap picked = background();
        clickItem(backgroundPage(pager, "Local"), 0);
        // Comparing with the picked bitmap by identity shows a new picture was loaded; the Local
        // entry also makes the frame square.
        waitFor(() -> background() != null && background() != picked && Math.abs(frameRatio() - 1f) < 0.02f);

        pager.colorButton.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The colour dialog's positive button is pressed with no colour changed, which leaves
        // white on the view's background and no bitmap in the view.
        assertNull(background());
        assertEquals(Color.WHITE, ((ColorDrawable) activity.backgroundImage.getBackground()).getColor());

        // Tab 2 is Castle; tapping its first item downloads it into the category path and shows
        // the download toast.
        pager.tabLayout.getTabAt(2).select();
        idle();
        waitFor(() -> backgroundPage(pager, "Castle") != null);
        clickItem(backgroundPage(pager, "Castle"), 0);
        waitFor(() -> background() != null);
        assertTrue(new File(ResourceManager.getCategoryFilePath(activity, "Castle", "castle_night.png")).exists());
        assertEquals(activity.getString(R.string.msg_download_complete), ShadowToast.getTextOfLatestToast());

        Bitmap castle = background();
        // Tab 1 is Free Style, with two items; its first is saved straight into the app's files
        // folder and not into a category path.
        pager.tabLayout.getTabAt(1).select();
        idle();
        waitFor(() -> backgroundPage(pager, "Free Style") != null);
        assertEquals(2, backgroundPage(pager, "Free Style").getAdapter().getItemCount());
        clickItem(backgroundPage(pager, "Free Style"), 0);
        waitFor(() -> background() != null && background() != castle);
        assertTrue(new File(activity.getFilesDir(), "free_style_teal.png").exists());

        // The device picker is started for a result; feeding back a 100x300 photo must reshape the
        // frame to about 1/3.
        pager.pickImageButton.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo("device.png", 100, 300)));
        waitFor(() -> Math.abs(frameRatio() - 1 / 3f) < 0.02f);
    }

    @Test
    public void stickerDownloadsOnFirstUseAddsWithOpacityAndReopensForEdit() throws Exception {
        start(true);
        activity.pasteTools.stickerToolView.performClick();
        idle();
        StickerFragment stickers = panel(StickerFragment.class);
        // Two categories come from the host; the first sticker of category 1 is downloaded on tap
        // before it is added.
        waitFor(() -> stickers.categoryAdapter.getItemCount() == 2);
        clickItem(stickers.categoryList, 1);
        clickItem(stickers.stickerGrid, 0);

        waitFor(() -> activity.stickerView.getCurrentSticker() instanceof DrawableSticker);
        assertTrue(ResourceManager.isStickerDownloaded(activity, stickers.stickerAdapter.getSticker(0)));
        // Adding a sticker hides the sticker grid.
        assertEquals(View.GONE, stickers.stickerGrid.getVisibility());
        DrawableSticker sticker = (DrawableSticker) activity.stickerView.getCurrentSticker();
        // Here the opacity bar's progress goes straight to the drawable's alpha: progress 100
        // gives alpha 100.
        stickers.opacitySeekBar.setProgress(100);
        assertEquals(100, sticker.getDrawable().getAlpha());

        // Switching to the gallery panel first shows that the double tap brings the sticker panel
        // back, rather than it never having closed.
        activity.pasteTools.galleryToolView.performClick();
        idle();
        long now = SystemClock.uptimeMillis();
        float x = activity.stickerView.getWidth() / 2f;
        float y = activity.stickerView.getHeight() / 2f;
        tap(activity.stickerView, x, y, now);
        tap(activity.stickerView, x, y, now + 100);
        assertEquals(View.VISIBLE, panel(StickerFragment.class).opacitySeekBar.getVisibility());
    }

    @Test
    public void textStickerTakesTextColourFontAlignmentStyleAndCancelClosesEditor() throws Exception {
        start(false);
        activity.pasteTools.textToolView.performClick();
        idle();
        TextEditFragment editor = panel(TextEditFragment.class);
        // Opening the text tool adds a text sticker with the default text and makes it the current
        // sticker.
        TextSticker sticker = (TextSticker) activity.stickerView.getCurrentSticker();
        assertEquals(activity.getString(R.string.text_sticker_default), sticker.getText());

        editor.textEditor.setText("Boo");
        // Left alignment shows up as ALIGN_NORMAL and italic as the ITALIC style flag; underline
        // alone gives the decorations value 0x20.
        editor.alignLeftButton.performClick();
        editor.italicButton.performClick();
        editor.underlineButton.performClick();
        assertEquals("Boo", sticker.getText());
        assertEquals(Layout.Alignment.ALIGN_NORMAL, sticker.getTextAlign());
        assertEquals(Typeface.ITALIC, sticker.getStyleFlags());
        assertEquals(0x20, sticker.getDecorations());

        editor.textColorButton.performClick();
        idle();
        AlertDialog colours = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = find(colours.getWindow().getDecorView(), ColorPickerView.class);
        // The tap near the picker's left edge, at three eighths of its height, is the spot the
        // test expects to give red.
        tap(picker, 1, picker.getHeight() * 3 / 8f, SystemClock.uptimeMillis());
        colours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.RED, sticker.getTextColor());

        // Underline draws under the letters, Shadow beside them, Stroke an outline in the opposite colour.
        editor.underlineButton.performClick();
        // Underline was switched off just above, so this drawing is the red text without it.
        Bitmap plain = drawStickers();
        int textBottom = lastRowOf(plain, Color.RED);
        editor.underlineButton.performClick();
        int changed = firstChangedRow(plain, drawStickers());
        // With underline on, the first changed row lies below the text's lowest red row but still
        // inside the view.
        assertTrue(changed > textBottom && changed < plain.getHeight());
        editor.underlineButton.performClick();
        editor.shadowButton.performClick();
        // With shadow on, a row at or above the text's bottom changes.
        assertTrue(firstChangedRow(plain, drawStickers()) <= textBottom);
        editor.shadowButton.performClick();
        editor.strokeButton.performClick();
        // With stroke on, cyan appears, the colour the test expects opposite the red text.
        assertTrue(lastRowOf(drawStickers(), Color.CYAN) >= 0);
        editor.strokeButton.performClick();
        // Underline and Shadow are left on for the reopen check below.
        editor.underlineButton.performClick();
        editor.shadowButton.performClick();

        // The sticker's bounds follow the font's measurements, so a different width shows that the
        // chosen font was applied.
        int width = sticker.getDrawable().getBounds().width();
        editor.fontButton.performClick();
        idle();
        androidx.appcompat.app.AlertDialog fonts = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the second font in the list and confirms it.
        shadowOf(fonts.getListView()).performItemClick(1);
        fonts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotEquals(width, sticker.getDrawable().getBounds().width());

        // Cancel closes the editor, keeps the typed text on the sticker, and leaves the paste
        // tools hidden.
        editor.cancelButton.performClick();
        idle();
        assertFalse(activity.pasteToolsVisible);
        assertEquals("Boo", ((TextSticker) activity.stickerView.getCurrentSticker()).getText());

        // Reopened, the editor lights the sticker's Underline and Shadow, not Stroke; Shadow there turns it off.
        long now = SystemClock.uptimeMillis();
        tap(activity.stickerView, activity.stickerView.getWidth() / 2f, activity.stickerView.getHeight() / 2f, now);
        tap(activity.stickerView, activity.stickerView.getWidth() / 2f, activity.stickerView.getHeight() / 2f, now + 100);
        TextEditFragment reopened = panel(TextEditFragment.class);
        // The lit state is a SRC_ATOP filter of color_selected; PorterDuffColorFilter compares
        // equal by colour and mode, so a new one can be compared with the button's.
        ColorFilter lit = new PorterDuffColorFilter(activity.getColor(R.color.color_selected), PorterDuff.Mode.SRC_ATOP);
        assertEquals(lit, reopened.underlineButton.getColorFilter());
        assertEquals(lit, reopened.shadowButton.getColorFilter());
        assertNotEquals(lit, reopened.strokeButton.getColorFilter());
        reopened.shadowButton.performClick();
        // With shadow off, only the underline is left, which again gives 0x20.
        assertEquals(0x20, sticker.getDecorations());
        assertNotEquals(lit, reopened.shadowButton.getColorFilter());
    }

    @Test
    public void selectedCardOpensAdjustSliders() throws Exception {
        start(false);
        CardView card = pasteGhost();
        select(card);
        // Selecting a pasted card opens the adjust panel.
        assertTrue(activity.adjustPanelVisible);
        assertEquals(View.VISIBLE, activity.adjustPanel.getVisibility());

        // The alpha bar's progress becomes the card's image alpha: 128 gives 128.
        activity.cardAlphaSeekBar.setProgress(128);
        assertEquals(128, card.getImageAlpha());
        for (android.widget.SeekBar slider : new android.widget.SeekBar[]{
                activity.contrastSeekBar, activity.brightnessSeekBar, activity.saturationSeekBar}) {
            Bitmap before = card.getBitmap();
            // Moving each slider 30 steps must give the card a new bitmap object rather than
            // change the old one in place.
            slider.setProgress(slider.getProgress() + 30);
            assertNotSame(before, card.getBitmap());
        }
        // The adjusted card dropped the bitmap it was pasted with; the same ghost pastes again.
        pasteGhost();
    }

    @Test
    public void imageToolsFlipDuplicateAndDeleteSelectedCard() throws Exception {
        start(false);
        CardView card = pasteGhost();
        // A red strip on the ghost's left edge shows which way it is turned.
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Paints columns 0 to 9 red on the card's own bitmap before the card is selected.
        new Canvas(card.getBitmap()).drawRect(0, 0, 10, card.getBitmap().getHeight(), red);
        select(card);
        Bitmap original = card.getBitmap();
        int last = original.getWidth() - 1;

        activity.imageTools.flipHorizontalView.performClick();
        // A horizontal flip moves column 0 to the last column; row 100 is the row checked.
        assertEquals(original.getPixel(0, 100), card.getBitmap().getPixel(last, 100));
        Bitmap flipped = card.getBitmap();
        activity.imageTools.flipVerticalView.performClick();
        // A vertical flip moves row 0 to the last row; column 100 is the column checked.
        assertEquals(flipped.getPixel(100, 0), card.getBitmap().getPixel(100, original.getHeight() - 1));
        // An adjust, and Duplicate, start from the flipped card.
        activity.brightnessSeekBar.setProgress(activity.brightnessSeekBar.getProgress() + 30);
        // The red strip is still at the right edge after brightening, so the adjust started from
        // the flipped bitmap.
        assertEquals(Color.RED, card.getBitmap().getPixel(last, 100));

        activity.imageTools.duplicateView.performClick();
        assertEquals(2, activity.collageView.getCount());
        // The copy, at index 1, carries the flipped bitmap as well.
        assertEquals(Color.RED, activity.collageView.cards.get(1).getBitmap().getPixel(last, 100));
        // Delete removes the selected card and closes the adjust panel along with it.
        activity.imageTools.deleteView.performClick();
        assertEquals(1, activity.collageView.getCount());
        assertFalse(activity.adjustPanelVisible);
    }

    @Test
    public void toggleMovesToolsAndBackClosesAdjustThenAsksBeforeLeaving() throws Exception {
        start(false);
        // Each toggle click flips whether the paste tools are shown.
        activity.toggleButton.performClick();
        assertFalse(activity.pasteToolsVisible);
        activity.toggleButton.performClick();
        assertTrue(activity.pasteToolsVisible);

        select(pasteGhost());
        // With a card selected, back first closes the adjust panel and leaves the activity open.
        activity.backButton.performClick();
        assertFalse(activity.adjustPanelVisible);
        assertFalse(activity.isFinishing());

        // With nothing left to close, back asks first: the positive button keeps the editor open
        // and the negative one finishes it.
        activity.backButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        activity.backButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveSaysEmptyElseWritesPictureAndOpensShare() throws Exception {
        start(false);
        // the save button's green placeholder carries its word, drawn in white
        Bitmap button = Bitmap.createBitmap(activity.saveButton.getWidth(), activity.saveButton.getHeight(), Bitmap.Config.ARGB_8888);
        activity.saveButton.draw(new Canvas(button));
        int[] pixels = new int[button.getWidth() * button.getHeight()];
        button.getPixels(pixels, 0, button.getWidth(), 0, 0, button.getWidth(), button.getHeight());
        // Any pixel with luminance above 0.8 shows that the white word was drawn on the button.
        assertTrue(Arrays.stream(pixels).anyMatch(pixel -> Color.luminance(pixel) > 0.8f));
        // With no card pasted, save only shows the empty-collage toast and starts no activity.
        activity.saveButton.performClick();
        assertEquals(activity.getString(R.string.msg_empty_collage), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        pasteGhost();
        activity.saveButton.performClick();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share intent's data is a file URI pointing at the saved picture, which must sit in
        // Pictures/GhostPhoto.
        File saved = new File(share.getData().getPath());
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertEquals(new File(pictures, "GhostPhoto"), saved.getParentFile());
        byte[] picture = Files.readAllBytes(saved.toPath());
        // The saved file is decoded back and its width compared with the frame's, so the picture
        // is saved at the frame's on-screen width.
        assertEquals(activity.photoFrame.getWidth(), BitmapFactory.decodeByteArray(picture, 0, picture.length).getWidth());
    }
}
