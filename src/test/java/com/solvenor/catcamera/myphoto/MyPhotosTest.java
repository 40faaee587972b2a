/*
 * Drives the My Photos screens end to end under Robolectric, against the FakeDevice photo index.
 * The home tile opens the photo grid, a grid tap opens the paged preview, and the preview's result
 * makes the grid reload. Each test adds its photos with addPhoto before opening the grid, because
 * the grid reads the index when it loads, and setUp resets that index first. The helpers keep one
 * order: click, take the intent the shadow recorded, build the next activity from it by hand, then
 * idle the main looper until the background load has posted back. The wallpaper shadow keeps the
 * bitmap the preview hands to WallpaperManager so a test can check it.
 */
package com.solvenor.catcamera.myphoto;

import static com.telretor.ghostphoto.FakeDevice.addPhoto;
import static com.telretor.ghostphoto.FakeDevice.idleUntil;
import static com.telretor.ghostphoto.FakeDevice.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.IWallpaperManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solvenor.catcamera.R;
import com.telretor.ghostphoto.FakeDevice;
import com.telretor.ghostphoto.ui.MainActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyPhotosTest {

    /** The wallpaper service: Robolectric's own shadow of it needs a class SDK 35 lacks. */
    @Implements(WallpaperManager.class)
    public static class WallpaperService {
        /**
         * Set by setBitmap, so a test can assert that the preview reached WallpaperManager with a
         * bitmap; it stays null until then.
         */
        static Bitmap wallpaper;

        /**
         * Left empty, so the manager can be built without any wallpaper service behind it.
         */
        @Implementation
        protected void __constructor__(IWallpaperManager service, Context context, Handler handler) {
        }

        @Implementation
        protected void setBitmap(Bitmap bitmap) {
            wallpaper = bitmap;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Clears the photo index and the FileProvider root cache, so each test sees only the
        // photos it adds itself.
        FakeDevice.install();
    }

    /** The home screen's My Photos tile, through the interstitial stand-in. */
    private static ListImageActivity openMyPhotos() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.imgMyPhoto).performClick();
        // The home screen only records its start intent; building the list from that intent gives
        // it the same extras the home screen set.
        return Robolectric.buildActivity(ListImageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static PreviewImageActivity openPreview(ListImageActivity list, RecyclerView grid, int position) throws Exception {
        item(grid, position).performClick();
        // The list starts the preview for a result, and this is that request's intent; callers
        // later hand the result back to the list under it.
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class, open).setup().get();
        // The progress bar goes to GONE once the preview's load posts back, so callers get a pager
        // that is already filled.
        idleUntil(() -> preview.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return preview;
    }

    private static void confirmDelete(PreviewImageActivity preview) {
        preview.findViewById(R.id.btn_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion runs on the main looper after the dialog button, so idling here makes it
        // happen before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickFromMore(PreviewImageActivity preview, int action) {
        preview.findViewById(R.id.btn_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the item found by id, as a tap on that menu
        // entry would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(action));
    }

    @Test
    public void myPhotosAsksToReadThenListsSavedPhotosNewestFirstAndTapOpensPreview() throws Exception {
        // Photos 1 and 2 are in the GhostPhoto album with dates 100 and 200; the Camera photo
        // dated 300 must not be listed, so the grid should hold 2 items with date 200 first.
        addPhoto("GhostPhoto", "GhostPhoto_1.jpg", 40, 30, 100);
        File newest = addPhoto("GhostPhoto", "GhostPhoto_2.jpg", 40, 30, 200);
        addPhoto("Camera", "other.jpg", 40, 30, 300);
        ListImageActivity list = openMyPhotos();
        assertEquals(list.getString(R.string.my_photo), list.getSupportActionBar().getTitle());
        ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Android 13 and later grant READ_EXTERNAL_STORAGE only to apps that target 32 or lower.
        assertTrue(list.getApplicationInfo().targetSdkVersion <= 32);
        // Pops whatever activity-for-result has been recorded so far, so the fetch after the item
        // tap returns the intent that tap started.
        shadowOf(list).getNextStartedActivityForResult();

        // Feeds a grant straight into the callback with the request's own code and permissions,
        // which is what lets the list go on to query the index.
        list.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        RecyclerView grid = list.findViewById(R.id.recycle_view);
        idleUntil(() -> grid.getVisibility() == View.VISIBLE);
        assertEquals(2, grid.getAdapter().getItemCount());
        // list.images keeps the query's order, so index 0 holding the date-200 file shows the
        // newest-first sort.
        assertEquals(newest.getPath(), list.images.get(0).path);

        item(grid, 1).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(PreviewImageActivity.class.getName(), preview.intent.getComponent().getClassName());
        // Position 1 is the cell that was tapped, passed on so the preview opens on that same
        // photo.
        assertEquals(1, preview.intent.getIntExtra("position_key", -1));
    }

    @Test
    @Config(shadows = WallpaperService.class)
    public void previewSwipesSharesSetsWallpaperShowsInfoDeletesAndBackReloadsTheGrid() throws Exception {
        File oldest = addPhoto("GhostPhoto", "GhostPhoto_1.jpg", 40, 30, 100);
        File middle = addPhoto("GhostPhoto", "GhostPhoto_2.jpg", 40, 30, 200);
        addPhoto("GhostPhoto", "GhostPhoto_3.jpg", 40, 30, 300);
        // Granting both permissions up front skips the request path, so the grid loads as soon as
        // it opens and the wallpaper call is allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_WALLPAPER);
        ListImageActivity list = openMyPhotos();
        RecyclerView grid = list.findViewById(R.id.recycle_view);
        idleUntil(() -> grid.getVisibility() == View.VISIBLE);
        // With newest first, the pages run photo 3, 2, 1, so opening cell 1 starts on the middle
        // photo.
        PreviewImageActivity preview = openPreview(list, grid, 1);
        ViewPager pager = preview.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // Page 2 is the oldest photo, so the info dialog must name that file and give its 40 x 30
        // size.
        pager.setCurrentItem(2);
        pickFromMore(preview, R.id.action_info);
        TextView info = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(info.getText().toString().contains(oldest.getName()));
        assertTrue(info.getText().toString().contains("40 x 30"));

        pickFromMore(preview, R.id.action_set_wallpaper);
        assertEquals(preview.getString(R.string.set_wallpaper_successful), ShadowToast.getTextOfLatestToast());
        assertNotNull(WallpaperService.wallpaper);

        // The share button only reaches a chooser whose offered intent carries the image stream if
        // some ACTION_SEND image target is installed.
        FakeDevice.installShareApp("com.example.chat");
        preview.findViewById(R.id.btn_share).performClick();
        Uri stream = FakeDevice.chosen(preview).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.cutestudio.ghost.photo.editor.provider", stream.getAuthority());

        // Back on page 1, the middle photo is the one deleted; the pager drops to two pages and
        // the preview stays open because photos remain.
        pager.setCurrentItem(1);
        confirmDelete(preview);
        assertFalse(middle.exists());
        assertEquals(2, pager.getAdapter().getCount());
        assertFalse(preview.isFinishing());

        // Leaving after a delete finishes the preview with RESULT_OK.
        preview.onBackPressed();
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // Hands that result to the list under the preview's start intent; the list then reloads
        // from the index, which now holds two rows.
        shadowOf(list).receiveResult(preview.getIntent(), Activity.RESULT_OK, null);
        idleUntil(() -> grid.getVisibility() == View.VISIBLE);
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void deletingTheLastPhotoClosesThePreviewAndEmptiesTheGrid() throws Exception {
        // A single photo, so deleting it leaves the pager with no page.
        File only = addPhoto("GhostPhoto", "GhostPhoto_1.jpg", 40, 30, 100);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ListImageActivity list = openMyPhotos();
        RecyclerView grid = list.findViewById(R.id.recycle_view);
        idleUntil(() -> grid.getVisibility() == View.VISIBLE);
        PreviewImageActivity preview = openPreview(list, grid, 0);

        confirmDelete(preview);
        assertFalse(only.exists());
        // With no page left, the delete itself finishes the preview with RESULT_OK, and no back
        // press is needed.
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        shadowOf(list).receiveResult(preview.getIntent(), Activity.RESULT_OK, null);
        idleUntil(() -> grid.getVisibility() == View.VISIBLE);
        // The grid becomes visible again after the reload, now with zero items.
        assertEquals(0, grid.getAdapter().getItemCount());
    }
}
