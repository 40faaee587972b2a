/*
 * Lets the user start a pick by opening an album or taking a photo, then passes the chosen photos
 * back to whoever started this screen. Albums are read from the media store on a background thread
 * and handed to the adapter on the UI thread. Tapping an album opens ImageSelectActivity with this
 * screen's extras plus the album name, and its result is forwarded unchanged. The camera tile goes
 * through a permission check before CameraCapture opens the camera app, and a written photo comes
 * back as a one-item "images" list.
 */
package com.darsh.multipleimageselect.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.adapters.AlbumAdapter;
import com.darsh.multipleimageselect.helpers.CameraCapture;
import com.darsh.multipleimageselect.models.Album;
import com.darsh.multipleimageselect.models.Image;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * The picker's first screen: a camera tile, then the device's albums. "type" 1 picks one photo,
 * 0 several, up to "limit". The pick comes back as RESULT_OK with the "images" extra.
 */
@RuntimePermissions
public class AlbumSelectActivity extends AppCompatActivity {
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_LIMIT = "limit";
    public static final String EXTRA_ALBUM = "album";
    public static final String EXTRA_IMAGES = "images";
    /**
     * The "limit" ImageSelectActivity uses when the caller sets none.
     */
    public static final int DEFAULT_LIMIT = 10;
    /**
     * These two codes tell the album screen's result apart from the camera result in
     * onActivityResult; ImageSelectActivity uses 2002 for its own camera request.
     */
    private static final int REQUEST_IMAGES = 2000;
    private static final int REQUEST_CAMERA = 2001;

    private AlbumAdapter albumAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_select);
        RecyclerView recyclerView = findViewById(R.id.recycler_view_album);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        albumAdapter = new AlbumAdapter(this);
        albumAdapter.setOnAlbumClickListener(new AlbumAdapter.OnAlbumClickListener() {
            @Override
            public void onAlbumClick(String albumName) {
                // Copying the caller's extras carries "type" and "limit" over, so the photo screen
                // applies the same rules.
                Intent intent = new Intent(AlbumSelectActivity.this, ImageSelectActivity.class)
                        .putExtras(getIntent())
                        .putExtra(EXTRA_ALBUM, albumName);
                startActivityForResult(intent, REQUEST_IMAGES);
            }

            @Override
            public void onCameraClick() {
                // The generated dispatcher asks for the CAMERA permission when it is not yet
                // granted, and calls openCamera once it is.
                AlbumSelectActivityPermissionsDispatcher.openCameraWithPermissionCheck(AlbumSelectActivity.this);
            }
        });
        recyclerView.setAdapter(albumAdapter);
        // The grid starts empty; it fills only when loadAlbums posts its list.
        new Thread(this::loadAlbums).start();
    }

    /**
     * One album per device folder, newest first, with its newest photo as cover.
     */
    private void loadAlbums() {
        // Insertion order is kept, and rows arrive newest first, so albums are ordered by their
        // newest photo, and the first row seen for a name supplies the cover. For rows (A,a3),
        // (B,b1), (A,a2), the result is A with cover a3, then B with cover b1.
        Map<String, Album> albums = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor means the loop never runs, and an empty album list is posted.
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                // Rows with no bucket name are skipped, and later rows of an album already in the
                // map are ignored.
                if (name != null && !albums.containsKey(name)) {
                    albums.put(name, new Album(name, cursor.getString(1)));
                }
            }
        }
        List<Album> list = new ArrayList<>(albums.values());
        // The adapter is only updated on the UI thread.
        runOnUiThread(() -> albumAdapter.setAlbums(list));
    }

    @NeedsPermission(android.Manifest.permission.CAMERA)
    void openCamera() {
        if (!CameraCapture.start(this, REQUEST_CAMERA)) {
            Toast.makeText(this, R.string.no_camera_app, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the grant results lets the dispatcher run openCamera after the user grants
        // the permission.
        AlbumSelectActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled album pick or camera shot leaves this screen open.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_IMAGES && data != null) {
            setResult(RESULT_OK, data);
            finish();
        } else if (requestCode == REQUEST_CAMERA && CameraCapture.takenPhoto() != null) {
            ArrayList<Image> images = new ArrayList<>();
            images.add(CameraCapture.takenPhoto());
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_IMAGES, images));
            finish();
        }
    }
}
