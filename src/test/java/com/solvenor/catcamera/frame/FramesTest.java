/*
 * Runs the photo-frame feature in Robolectric with native graphics, against a local file host
 * whose frame, overlay and background lists the splash screen stores before each test. openFrames
 * goes from the home screen's Frames tile to the frame browser. openEditor clicks the browser's
 * first frame and builds the editor from the intent started for a result; most tests begin there.
 * Results from the picker, cropper and effect screen are handed back through receiveResult, and
 * touch builds multi-pointer events, so moves, pinches and taps run without a real screen.
 * FakeDevice.idleUntil waits out the asynchronous downloads and decodes.
 */
package com.solvenor.catcamera.frame;

import static com.telretor.ghostphoto.FakeDevice.idleUntil;
import static com.telretor.ghostphoto.FakeDevice.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.panel.OverlayFragment;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.google.android.material.tabs.TabLayout;
import com.prineto.android.collageviews.CardView;
import com.solvenor.catcamera.CropImageActivity;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.frame.models.Frame;
import com.telretor.ghostphoto.FakeDevice;
import com.telretor.ghostphoto.ui.MainActivity;
import com.telretor.ghostphoto.ui.SplashActivity;
import com.telretor.ghostphoto.ui.share.ShareActivity;
import filehost.FileHost;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramesTest {
    /**
     * Set by openFrames and openEditor; helpers that use editor need openEditor to have run.
     */
    private FramesActivity frames;
    private FrameEditActivity editor;

    /** The splash screen stores the frame, overlay and background lists the file host serves. */
    @Before
    public void start() throws Exception {
        // The fake device is installed before the host and splash run; later steps add photos and
        // a share app to this same device.
        FakeDevice.install();
        FileHost.start();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Running the looper lets the splash screen's queued work finish before any test opens the
        // browser.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        FileHost.stop();
    }

    /** The home screen's Frames tile opens the browser; waits for its first grid. */
    private void openFrames() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.imgPhotoFrame).performClick();
        // The tile click only records the intent. The browser is built from that intent, so it
        // gets the same extras.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(FramesActivity.class.getName(), open.getComponent().getClassName());
        frames = Robolectric.buildActivity(FramesActivity.class, open).setup().get();
        // The grid appears only after the stored lists load.
        idleUntil(() -> frames.findViewById(R.id.recycler_view) != null);
    }

    private static View cell(Activity activity, int position) {
        return item(activity.findViewById(R.id.recycler_view), position);
    }

    /** Opens the editor as the browser does for its first frame, once the frame is shown. */
    private IntentForResult openEditor() throws Exception {
        openFrames();
        cell(frames, 0).findViewById(R.id.img_thumbnail).performClick();
        // The editor is started for a result; the returned request lets a test hand the editor's
        // result back to the browser.
        IntentForResult edit = shadowOf(frames).getNextStartedActivityForResult();
        editor = Robolectric.buildActivity(FrameEditActivity.class, edit.intent).setup().get();
        // The frame is downloaded and decoded before a drawable is set, which is the signal that
        // the editor is ready.
        idleUntil(() -> editor.frameImageView.getDrawable() != null);
        return edit;
    }

    /** A 200x100 photo, red on its left half and blue on its right. */
    private static File photo(String name) throws Exception {
        // The bitmap is erased red, and the clip to x 100..199 limits blue to the right half.
        // Pixel (0, 0) is red, and a horizontal flip makes it blue.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas right = new Canvas(bitmap);
        right.clipRect(100, 0, 200, 100);
        right.drawColor(Color.BLUE);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        // mkdirs covers a Pictures folder that does not yet exist in the fake storage.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Returns a picked photo to the picker request the editor made. */
    private void pick(IntentForResult request, File file) {
        assertEquals(AlbumSelectActivity.class.getName(), request.intent.getComponent().getClassName());
        // The picker request must carry type 1.
        assertEquals(1, request.intent.getIntExtra("type", 0));
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(1, file.getName(), file.getPath(), true));
        // The picked file returns as a one-element "images" list with RESULT_OK, delivered for the
        // same intent the editor started.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));
    }

    /** Adds a photo through the add button: storage permission, then the picker. */
    private CardView addPhoto() throws Exception {
        addPhoto(photo("picked.png"));
        // The wait ends when the collage holds one card and that card has been laid out.
        idleUntil(() -> editor.collageView.getCount() == 1 && editor.collageView.cards.get(0).getWidth() > 0);
        return editor.collageView.cards.get(0);
    }

    private void addPhoto(File file) {
        editor.findViewById(R.id.btn_add_photo).performClick();
        PermissionsRequest ask = shadowOf(editor).getLastRequestedPermission();
        // The add button must ask for read storage permission alone.
        assertEquals(List.of(Manifest.permission.READ_EXTERNAL_STORAGE), List.of(ask.requestedPermissions));
        // Any intent already queued is taken off, so the one read after the permission result is
        // the picker the grant opens.
        shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor.getApplication()).grantPermissions(ask.requestedPermissions);
        editor.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        pick(shadowOf(editor).getNextStartedActivityForResult(), file);
    }

    private static int shownPixel(CardView card, int x, int y) {
        // This reads the card drawable's bitmap rather than the screen, so the pixel is in the
        // photo's own coordinates and unaffected by the card's translation or scale.
        return ((BitmapDrawable) card.getDrawable()).getBitmap().getPixel(x, y);
    }

    private void touch(View view, int action, float... xy) {
        // xy holds x, y pairs, one per pointer: four values make two pointers with ids 0 and 1. An
        // odd trailing value is dropped.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = xy[2 * i];
            points[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // All pointers share one down and event time, with meta state 0, precision 1 and zero
        // device, edge flags, source and flags. For POINTER_DOWN, the caller puts the pointer
        // index into the action bits.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, ids.length, ids, points, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private View openBackgroundPanel() throws Exception {
        editor.findViewById(R.id.backgroundTool).performClick();
        // The wait ends once the background fragment is committed and its view exists.
        idleUntil(() -> panel() instanceof BackgroundFragment && panel().getView() != null);
        return panel().getView();
    }

    /** Taps the photo card, which brings back the photo tools. */
    private View select(CardView card) throws Exception {
        // A DOWN and UP at the centre make a tap. The decor view is returned so callers can find
        // photo tools anywhere in the window.
        touch(card, MotionEvent.ACTION_DOWN, card.getWidth() / 2f, card.getHeight() / 2f);
        touch(card, MotionEvent.ACTION_UP, card.getWidth() / 2f, card.getHeight() / 2f);
        idleUntil(() -> editor.findViewById(R.id.item_crop) != null);
        return editor.getWindow().getDecorView();
    }

    private Fragment panel() {
        return editor.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Whether the background view shows a picture (a cleared view holds an empty drawable). */
    private boolean pictureShown() {
        return editor.backgroundView.getDrawable() != null && editor.backgroundView.getDrawable().getIntrinsicWidth() > 0;
    }

    private static int colour(View view) {
        // The cast throws if the background is not a ColorDrawable, so a picture background fails
        // a colour check.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void framesTileShowsATabPerFrameTypeWithItsFramesMarkedNotDownloaded() throws Exception {
        openFrames();

        TabLayout tabs = frames.findViewById(R.id.category_tabLayout);
        // The host data gives two frame types and two frames under the first tab. A frame that is
        // not yet downloaded shows its download badge.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Spooky", tabs.getTabAt(0).getText().toString());
        RecyclerView grid = frames.findViewById(R.id.recycler_view);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, cell(frames, 0).findViewById(R.id.img_download).getVisibility());
    }

    @Test
    public void choosingAFrameDownloadsItIntoTheEditorAndTheListShowsItDownloadedOnReturn() throws Exception {
        IntentForResult edit = openEditor();

        // The browser uses request code 1003, and the frame travels in "frame_key". Its file is
        // stored in filesDir under the frame's name, and the dialog is closed once loading ends.
        assertEquals(1003, edit.requestCode);
        assertEquals("frame_spooky_1.png", ((Frame) edit.intent.getParcelableExtra("frame_key")).getName());
        assertTrue(new File(editor.getFilesDir(), "frame_spooky_1.png").isFile());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(editor.findViewById(R.id.btn_add_photo).isShown());

        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        // The editor's result code goes back to the browser without data. The grid then redraws
        // and hides the first frame's badge.
        shadowOf(frames).receiveResult(edit.intent, shadowOf(editor).getResultCode(), null);
        idleUntil(() -> frames.findViewById(R.id.recycler_view) != null
                && cell(frames, 0).findViewById(R.id.img_download).getVisibility() == View.GONE);
        assertEquals(View.GONE, cell(frames, 0).findViewById(R.id.img_download).getVisibility());
    }

    @Test
    public void pickedPhotoGoesUnderTheFrameAndMovesAndZooms() throws Exception {
        openEditor();

        CardView card = addPhoto();
        // Once a photo is added, the add button is gone and the save item appears.
        assertEquals(View.GONE, editor.findViewById(R.id.btn_add_photo).getVisibility());
        assertTrue(editor.saveMenuItem.isVisible());
        float x = card.getWidth() / 2f, y = card.getHeight() / 2f;
        // A DOWN, a MOVE by (30, 20) and an UP must move the card by the same offset, within half
        // a pixel.
        touch(card, MotionEvent.ACTION_DOWN, x, y);
        touch(card, MotionEvent.ACTION_MOVE, x + 30, y + 20);
        touch(card, MotionEvent.ACTION_UP, x + 30, y + 20);
        assertEquals(30f, card.getTranslationX(), 0.5f);
        assertEquals(20f, card.getTranslationY(), 0.5f);
        touch(card, MotionEvent.ACTION_DOWN, x - 10, y);
        // A second pointer goes down at index 1 with the fingers 20 px apart. Moving them to 40 px
        // apart doubles the distance, so the scale must reach 2 within 0.05.
        touch(card, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 10, y, x + 10, y);
        touch(card, MotionEvent.ACTION_MOVE, x - 20, y, x + 20, y);
        assertEquals(2f, card.getScaleX(), 0.05f);
    }

    @Test
    public void photoToolsFlipCropApplyAnEffectAndChangeThePhoto() throws Exception {
        openEditor();
        addPhoto();

        editor.findViewById(R.id.item_flip_hor).performClick();
        // The photo's left half is red, so after a horizontal flip its top-left pixel must be
        // blue.
        assertEquals(Color.BLUE, shownPixel(editor.collageView.cards.get(0), 0, 0));

        editor.findViewById(R.id.item_crop).performClick();
        IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The cropper is not touchable until this flag clears, so the test waits before pressing
        // done.
        idleUntil(() -> (cropper.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
        cropper.findViewById(R.id.img_done).performClick();
        // The pre-crop card is kept so the wait can spot the new card the crop result puts in its
        // place.
        CardView flipped = editor.collageView.cards.get(0);
        shadowOf(editor).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idleUntil(() -> editor.collageView.cards.get(0) != flipped);

        editor.findViewById(R.id.item_effect).performClick();
        IntentForResult effect = shadowOf(editor).getNextStartedActivityForResult();
        // The effect screen must open on the cropped file, not the picked one.
        assertEquals(shadowOf(cropper).getResultIntent().getStringExtra("crop_file_path"), effect.intent.getStringExtra("image_path"));
        EffectActivity effects = Robolectric.buildActivity(EffectActivity.class, effect.intent).setup().get();
        ((ViewGroup) effects.findViewById(R.id.layout_effects)).getChildAt(1).performClick();
        shadowOf(effects).clickMenuItem(R.id.action_save);
        Intent result = shadowOf(effects).getResultIntent();
        assertEquals("@adjust saturation 0", result.getStringExtra("config_key"));
        assertTrue(new File(result.getStringExtra("effect_file")).isFile());
        CardView cropped = editor.collageView.cards.get(0);
        shadowOf(editor).receiveResult(effect.intent, shadowOf(effects).getResultCode(), result);
        idleUntil(() -> editor.collageView.cards.get(0) != cropped);
        assertNotSame(cropped, editor.collageView.cards.get(0));

        editor.findViewById(R.id.item_change_photo).performClick();
        pick(shadowOf(editor).getNextStartedActivityForResult(), photo("other.png"));
        // Changing the photo replaces imagePath and still leaves exactly one card.
        idleUntil(() -> editor.imagePath.endsWith("other.png") && editor.collageView.getVisibility() == View.VISIBLE);
        assertEquals(1, editor.collageView.getCount());
    }

    @Test
    public void photoFramesPanelSwapsTheFrameAndSetsItsTransparency() throws Exception {
        openEditor();
        Object first = editor.frameImageView.getDrawable();

        editor.findViewById(R.id.photoFrameTool).performClick();
        idleUntil(() -> panel() != null && panel().getView() != null && panel().getView().findViewById(R.id.recycler_view) != null);
        SeekBar transparency = panel().getView().findViewById(R.id.seek_bar_transparency);
        // The slider starts at 255, fully opaque, and a new value of 100 is applied to the frame
        // view's alpha at once.
        assertEquals(255, transparency.getProgress());
        transparency.setProgress(100);
        assertEquals(100, editor.frameImageView.getImageAlpha());

        RecyclerView grid = panel().getView().findViewById(R.id.recycler_view);
        // Frame 2 is not yet downloaded. Clicking it stores the file, swaps the drawable and then
        // hides its badge.
        assertEquals(View.VISIBLE, item(grid, 1).findViewById(R.id.img_download).getVisibility());
        item(grid, 1).findViewById(R.id.img_thumbnail).performClick();
        idleUntil(() -> editor.frameImageView.getDrawable() != first);
        assertTrue(new File(editor.getFilesDir(), "frame_spooky_2.png").isFile());
        idleUntil(() -> item(grid, 1).findViewById(R.id.img_download).getVisibility() == View.GONE);
        assertEquals(View.GONE, item(grid, 1).findViewById(R.id.img_download).getVisibility());
    }

    @Test
    public void aPhotoOrFrameThatCannotBeDecodedIsReportedAndTheEditorStaysUsable() throws Exception {
        openEditor();
        File broken = new File(editor.getFilesDir(), "frame_spooky_2.png");
        // Three bytes are written under frame 2's file name. The same file serves as an
        // undecodable photo and, since it already sits under frame 2's name, as what picking frame
        // 2 is expected to fail on with error_load_frame.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});

        addPhoto(broken);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(editor.getString(R.string.load_image_error), ShadowToast.getTextOfLatestToast());
        // After the failed decode, the add button stays on screen so another photo can be tried.
        assertTrue(editor.findViewById(R.id.btn_add_photo).isShown());

        editor.findViewById(R.id.photoFrameTool).performClick();
        idleUntil(() -> panel() != null && panel().getView() != null && panel().getView().findViewById(R.id.recycler_view) != null);
        item(panel().getView().findViewById(R.id.recycler_view), 1).findViewById(R.id.img_thumbnail).performClick();
        // The progress bar must be gone after the failed frame load as well.
        idleUntil(() -> editor.progressBar.getVisibility() == View.GONE);
        assertEquals(View.GONE, editor.progressBar.getVisibility());
        assertEquals(editor.getString(R.string.error_load_frame), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overlayPanelLaysADownloadedOverlayOverThePictureAtTheChosenOpacity() throws Exception {
        openEditor();

        // In this editor the filterTool button opens the overlay panel, which lists the host's two
        // overlays.
        editor.findViewById(R.id.filterTool).performClick();
        idleUntil(() -> panel() instanceof OverlayFragment && ((OverlayFragment) panel()).overlayList.getAdapter().getItemCount() == 2);
        item(((OverlayFragment) panel()).overlayList, 0).performClick();
        idleUntil(() -> editor.overlayView.getDrawable() != null);
        assertTrue(new File(editor.getFilesDir(), "overlay_fog.png").isFile());
        // An overlay starts at alpha 127, opacity progress 100 gives a full 255, and Cancel clears
        // it to 0.
        assertEquals(127, editor.overlayView.getImageAlpha());
        ((OverlayFragment) panel()).opacityBar.setProgress(100);
        assertEquals(255, editor.overlayView.getImageAlpha());

        editor.findViewById(R.id.leftButton).performClick();
        assertEquals(0, editor.overlayView.getImageAlpha());
    }

    @Test
    public void backgroundColourIsKeptOnApplyRevertedOnCancelAndBackAsksBeforeLeavingAPhoto() throws Exception {
        openEditor();
        addPhoto();
        // With a photo in place, back does not finish the editor.
        editor.onBackPressed();
        assertFalse(editor.isFinishing());

        RecyclerView colours = openBackgroundPanel().findViewById(R.id.fpbg_color_list);
        // Apply with nothing picked keeps the white a later Cancel goes back to.
        editor.findViewById(R.id.rightButton).performClick();
        editor.findViewById(R.id.backgroundTool).performClick();
        item(colours, 2).performClick();
        editor.findViewById(R.id.leftButton).performClick();
        assertEquals(Color.WHITE, colour(editor.backgroundView));
        editor.findViewById(R.id.backgroundTool).performClick();
        item(colours, 1).performClick();
        int applied = colour(editor.backgroundView);
        editor.findViewById(R.id.rightButton).performClick();
        editor.findViewById(R.id.backgroundTool).performClick();
        item(colours, 2).performClick();
        // Colour 1 is applied; colour 2 is previewed and cancelled, and the applied colour must
        // return.
        assertTrue(colour(editor.backgroundView) != applied);
        editor.findViewById(R.id.leftButton).performClick();
        assertEquals(applied, colour(editor.backgroundView));
        // The panel has no photo to blur here; a cancelled picture is not applied either.
        View panel = openBackgroundPanel();
        assertEquals(View.GONE, panel.findViewById(R.id.fpbg_sb_blur).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.fpbg_image_preview).getVisibility());
        // A picked wall picture is shown and then cancelled. Colour 2 is previewed and cancelled
        // too, and idling lets any late work run before the check.
        panel.findViewById(R.id.fpbg_btn_pick_image).performClick();
        pick(shadowOf(editor).getNextStartedActivityForResult(), photo("wall.png"));
        idleUntil(this::pictureShown);
        editor.findViewById(R.id.leftButton).performClick();
        editor.findViewById(R.id.backgroundTool).performClick();
        item(colours, 2).performClick();
        editor.findViewById(R.id.leftButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(applied, colour(editor.backgroundView));
        assertFalse(pictureShown());

        editor.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button closes the dialog and stays in the editor; the negative one leaves
        // it.
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing() || editor.isFinishing());
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backgroundPicksLeaveThePhotoToolsOnThePhotoAndACancelledOneIsForgotten() throws Exception {
        openEditor();
        CardView card = addPhoto();

        openBackgroundPanel().findViewById(R.id.fpbg_btn_pick_image).performClick();
        // After a cancelled background pick, the next picker result must go to the card, replacing
        // its photo.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        select(card).findViewById(R.id.item_change_photo).performClick();
        pick(shadowOf(editor).getNextStartedActivityForResult(), photo("other.png"));
        idleUntil(() -> editor.collageView.cards.get(0) != card);
        assertNotSame(card, editor.collageView.cards.get(0));

        openBackgroundPanel().findViewById(R.id.fpbg_btn_pick_image).performClick();
        pick(shadowOf(editor).getNextStartedActivityForResult(), photo("wall.png"));
        idleUntil(() -> editor.backgroundView.getDrawable() != null);
        // After a completed background pick, crop must still act on the card's photo, other.png.
        select(editor.collageView.cards.get(0)).findViewById(R.id.item_crop).performClick();
        assertTrue(shadowOf(editor).getNextStartedActivityForResult().intent.getStringExtra("image_path").endsWith("other.png"));
    }

    @Test
    public void saveWritesThePictureUnderPicturesOpensTheShareScreenAndShareToolSendsIt() throws Exception {
        // A share app is installed first so the share tool has a target.
        FakeDevice.installShareApp("com.example.share");
        openEditor();
        addPhoto();

        shadowOf(editor).clickMenuItem(R.id.action_save);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getData().getPath());
        // Save writes a non-empty file into the public Pictures/GhostPhoto folder and opens the
        // share screen on it.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GhostPhoto"), saved.getParentFile());
        assertTrue(saved.length() > 0);

        editor.findViewById(R.id.shareTool).performClick();
        // The share tool's chosen intent must carry a stream URI ending in share_photo.jpg.
        Uri sent = FakeDevice.chosen(editor).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(sent.toString().endsWith("share_photo.jpg"));

        // After a save, back finishes the editor without asking.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }
}
