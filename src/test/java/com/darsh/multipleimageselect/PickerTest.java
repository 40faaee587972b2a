/*
 * Robolectric tests of the photo picker, from the home screen to the editor. FakeDevice is
 * installed and the home activity built before each test. openPicker taps a home tile, checks that
 * it started AlbumSelectActivity, builds that activity from the intent and keeps the intent in
 * pick. Tests walk from the album grid to the image grid, and each finished screen's result intent
 * is fed back to its caller by hand with receiveResult. picked checks that an activity finished
 * with RESULT_OK and returns its images list. The cases cover picking one photo for the paste
 * editor, backing out, the camera tile with its permission request, and a limit on several photos.
 */
package com.darsh.multipleimageselect;

import static com.telretor.ghostphoto.FakeDevice.addPhoto;
import static com.telretor.ghostphoto.FakeDevice.idleUntil;
import static com.telretor.ghostphoto.FakeDevice.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.activities.ImageSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.telretor.ghostphoto.FakeDevice;
import com.telretor.ghostphoto.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    private MainActivity home;
    /**
     * The intent home started for the picker, kept so the picker's result can be sent back to home
     * against it.
     */
    private Intent pick;

    @Before
    public void setUp() throws Exception {
        // FakeDevice goes in before home is built, so the activity starts with it in place.
        FakeDevice.install();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a home tile; the interstitial stand-in lets it through at once to the picker. */
    private AlbumSelectActivity openPicker(int tile) {
        home.findViewById(tile).performClick();
        // getNextStartedActivity also takes the intent off the queue, so each call sees the next
        // start.
        pick = shadowOf(home).getNextStartedActivity();
        assertEquals(AlbumSelectActivity.class.getName(), pick.getComponent().getClassName());
        return Robolectric.buildActivity(AlbumSelectActivity.class, pick).setup().get();
    }

    private static ArrayList<Image> picked(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The picked photos come back as a parcelable list under the images extra; the call gives
        // null if that extra is missing.
        return shadowOf(activity).getResultIntent().getParcelableArrayListExtra("images");
    }

    @Test
    public void pasteTilePicksOnePhotoFromAnAlbum() throws Exception {
        addPhoto("Camera", "a.png", 40, 30, 1);
        // Holidays holds beach.png and hill.png, and Camera holds a.png.
        File beach = addPhoto("Holidays", "beach.png", 40, 30, 3);
        addPhoto("Holidays", "hill.png", 40, 30, 2);
        AlbumSelectActivity albums = openPicker(R.id.imgPaste);
        RecyclerView albumGrid = albums.findViewById(R.id.recycler_view_album);
        // Three items: the camera tile and the two albums.
        idleUntil(() -> albumGrid.getAdapter().getItemCount() == 3);
        // the camera tile first, then the albums, the one with the newest photo first
        assertEquals("Holidays", ((TextView) item(albumGrid, 1).findViewById(R.id.text_view_album_name)).getText().toString());

        // Opens Holidays, the album at position 1.
        item(albumGrid, 1).performClick();
        Intent open = shadowOf(albums).getNextStartedActivityForResult().intent;
        ImageSelectActivity photos = Robolectric.buildActivity(ImageSelectActivity.class, open).setup().get();
        RecyclerView photoGrid = photos.findViewById(R.id.recycler_view_image);
        // Two photos plus one more item, so position 1 holds beach.png, as the assertion below
        // confirms.
        idleUntil(() -> photoGrid.getAdapter().getItemCount() == 3);
        // A single tap finishes this screen with the one photo, which picked checks.
        item(photoGrid, 1).performClick();
        assertEquals(beach.getPath(), picked(photos).get(0).path);

        // The image screen's result is handed to the album screen, which then finishes with that
        // one image.
        shadowOf(albums).receiveResult(open, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
        assertEquals(1, picked(albums).size());

        // Home gets the album screen's result in turn and opens the paste editor on the picked
        // file's URI.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(albums).getResultIntent());
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals("com.solvenor.pastephoto.PastePhotoActivity", editor.getComponent().getClassName());
        assertEquals(Uri.fromFile(beach), editor.getData());
    }

    @Test
    public void backFromThePickerReturnsNothingAndTheTileOpensNothing() {
        AlbumSelectActivity albums = openPicker(R.id.imgPhotoEditor);
        // Back goes through the dispatcher, as a system back press would.
        albums.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(albums.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(albums).getResultCode());
        // The picker gives no result intent at all, not an empty list.
        assertNull(shadowOf(albums).getResultIntent());

        // Home gets RESULT_CANCELED with no data and must start no activity.
        shadowOf(home).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void cameraTileAsksForTheCameraThenReturnsTheNewPhoto() throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // Registering a camera activity with the package manager lets an ACTION_IMAGE_CAPTURE
        // intent resolve.
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter takes = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // The default category is needed because intents started with startActivity match only
        // filters that include CATEGORY_DEFAULT.
        takes.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(camera, takes);
        AlbumSelectActivity albums = openPicker(R.id.imgPaste);
        RecyclerView albumGrid = albums.findViewById(R.id.recycler_view_album);
        // With no photos added, the grid holds one item, the camera tile at position 0.
        idleUntil(() -> albumGrid.getAdapter().getItemCount() == 1);

        item(albumGrid, 0).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(albums).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // The permission request is recorded as a started activity with the request-permissions
        // action. Taking it off the queue here leaves the capture intent as the next one.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(albums).getNextStartedActivityForResult().intent.getAction());

        // The grant is set before the callback is delivered by hand, so a permission check made
        // inside it passes.
        shadowOf(albums.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        albums.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = shadowOf(albums).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes an empty file under the output URI's last path segment in the app's Pictures
        // folder, as a camera app would write the photo.
        File photo = new File(albums.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        new FileOutputStream(photo).close();

        // The capture result carries no data; the picker returns the file it asked the camera to
        // write.
        shadowOf(albums).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(photo.getPath(), picked(albums).get(0).path);
    }

    @Test
    public void severalPhotosUpToTheLimitThenDone() throws Exception {
        for (int i = 1; i <= 3; i++) {
            addPhoto("Camera", i + ".png", 40, 30, i);
        }
        // The picker is started directly with extras type 0 and limit 2, not through a home tile.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), AlbumSelectActivity.class)
                .putExtra("type", 0).putExtra("limit", 2);
        AlbumSelectActivity albums = Robolectric.buildActivity(AlbumSelectActivity.class, intent).setup().get();
        RecyclerView albumGrid = albums.findViewById(R.id.recycler_view_album);
        // The camera tile plus the one album, Camera.
        idleUntil(() -> albumGrid.getAdapter().getItemCount() == 2);
        item(albumGrid, 1).performClick();
        ImageSelectActivity photos = Robolectric.buildActivity(ImageSelectActivity.class,
                shadowOf(albums).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView photoGrid = photos.findViewById(R.id.recycler_view_image);
        RecyclerView strip = photos.findViewById(R.id.recycler_view_selected);
        // Three photos plus one more item, so the photos are at positions 1 to 3.
        idleUntil(() -> photoGrid.getAdapter().getItemCount() == 4);

        // Tapping positions 1 to 3 selects three photos, one more than the limit of 2.
        for (int position = 1; position <= 3; position++) {
            item(photoGrid, position).performClick();
        }
        // The third tap is refused with the limit_exceeded toast formatted with the limit, and the
        // selected strip keeps two entries.
        assertEquals(photos.getString(R.string.limit_exceeded, 2), ShadowToast.getTextOfLatestToast());
        assertEquals(2, strip.getAdapter().getItemCount());
        View delete = item(strip, 0).findViewById(R.id.imgDel);
        delete.performClick();
        // Two taps on the same delete view remove only one entry, so the strip goes from 2 to 1.
        delete.performClick();
        assertEquals(1, strip.getAdapter().getItemCount());

        photos.findViewById(R.id.btn_done).performClick();
        ArrayList<Image> images = picked(photos);
        assertEquals(1, images.size());
        // After deleting strip position 0, done returns the photo named 2.png alone.
        assertTrue(images.get(0).path.endsWith("2.png"));
    }
}
