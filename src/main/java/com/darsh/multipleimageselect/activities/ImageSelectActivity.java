/*
 * Shows one album's photos in a grid and returns the pick as RESULT_OK with the "images" extra.
 * Picks are kept in the shared ImagesCache, which is cleared on each create. The strip below
 * (SelectedImageAdapter) and the grid's marks (notifyImage) are updated alongside it. Grid taps
 * and camera photos both go through pick: in single mode it returns the photo at once, otherwise
 * it appends photos until the limit. Photos load on a background thread into images, and the
 * grid's click positions index into that list.
 */
package com.darsh.multipleimageselect.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.adapters.ImageAdapter;
import com.darsh.multipleimageselect.adapters.SelectedImageAdapter;
import com.darsh.multipleimageselect.helpers.CameraCapture;
import com.darsh.multipleimageselect.helpers.ImagesCache;
import com.darsh.multipleimageselect.models.Image;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * The photos of one album. With "type" 1 a tap returns that photo; with 0 taps collect up to
 * "limit" photos in the strip below, and Done returns them.
 */
@RuntimePermissions
public class ImageSelectActivity extends AppCompatActivity {
    /**
     * This code is distinct from the album screen's 2000 and 2001.
     */
    private static final int REQUEST_CAMERA = 2002;

    /**
     * The list is only changed on the UI thread, and it is the same list the grid adapter shows,
     * so a click position maps straight to an Image.
     */
    private final List<Image> images = new ArrayList<>();
    private ImageAdapter imageAdapter;
    private SelectedImageAdapter selectedImageAdapter;
    private boolean singlePick;
    private int limit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);
        // When "type" is missing, the screen behaves as a single pick.
        singlePick = getIntent().getIntExtra(AlbumSelectActivity.EXTRA_TYPE, 1) == 1;
        limit = getIntent().getIntExtra(AlbumSelectActivity.EXTRA_LIMIT, AlbumSelectActivity.DEFAULT_LIMIT);
        // The cache is a process-wide singleton, so picks left from an earlier visit are dropped
        // here.
        ImagesCache.getInstance().clear();

        RecyclerView recyclerImages = findViewById(R.id.recycler_view_image);
        recyclerImages.setLayoutManager(new GridLayoutManager(this, 3));
        imageAdapter = new ImageAdapter(this);
        imageAdapter.setOnImageClickListener(new ImageAdapter.OnImageClickListener() {
            @Override
            public void onCameraClick() {
                ImageSelectActivityPermissionsDispatcher.takePhotoWithPermissionCheck(ImageSelectActivity.this);
            }

            @Override
            public void onImageClick(int pos) {
                pick(images.get(pos));
            }
        });
        recyclerImages.setAdapter(imageAdapter);

        RecyclerView recyclerSelected = findViewById(R.id.recycler_view_selected);
        recyclerSelected.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedImageAdapter = new SelectedImageAdapter(this);
        // The removed image is read before the removal, so the grid can be told which photo to
        // unmark. The cache and the strip are both appended in pick order, so one position removes
        // the same photo from each.
        selectedImageAdapter.setOnClickDelImageListener(pos -> {
            Image removed = ImagesCache.getInstance().getImages().get(pos);
            ImagesCache.getInstance().remove(pos);
            selectedImageAdapter.remove(pos);
            imageAdapter.notifyImage(removed);
        });
        recyclerSelected.setAdapter(selectedImageAdapter);
        View selection = findViewById(R.id.layout_selection);
        // In single mode the strip and the Done button are hidden.
        selection.setVisibility(singlePick ? View.GONE : View.VISIBLE);
        // returnImages does nothing when the list is empty, so Done with no picks leaves the
        // screen open.
        findViewById(R.id.btn_done).setOnClickListener(v -> returnImages(ImagesCache.getInstance().getImages()));

        String album = getIntent().getStringExtra(AlbumSelectActivity.EXTRA_ALBUM);
        new Thread(() -> loadImages(album)).start();
    }

    private void loadImages(String album) {
        List<Image> found = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA};
        // The album name is bound as a selection argument, and only that bucket's photos are
        // returned, newest first.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", new String[]{album},
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                // Media-store photos start unselected; CameraCapture builds its photo with true.
                found.add(new Image(cursor.getLong(0), cursor.getString(1), cursor.getString(2), false));
            }
        }
        // The list is swapped and the adapter updated together on the UI thread, so the grid never
        // sees a half-filled list.
        runOnUiThread(() -> {
            images.clear();
            images.addAll(found);
            imageAdapter.setImages(images);
        });
    }

    private void pick(Image image) {
        if (singlePick) {
            List<Image> one = new ArrayList<>();
            one.add(image);
            returnImages(one);
        } else if (ImagesCache.getInstance().getImages().size() < limit) {
            ImagesCache.getInstance().add(image);
            selectedImageAdapter.addImage(image.path);
            imageAdapter.notifyImage(image);
        } else {
            Toast.makeText(this, getString(R.string.limit_exceeded, limit), Toast.LENGTH_SHORT).show();
        }
    }

    private void returnImages(List<Image> picked) {
        if (picked.isEmpty()) {
            return;
        }
        // The picks are copied into a new ArrayList, which putParcelableArrayListExtra needs; the
        // Image objects are written to the extra as parcels.
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(AlbumSelectActivity.EXTRA_IMAGES, new ArrayList<>(picked)));
        finish();
    }

    @NeedsPermission(android.Manifest.permission.CAMERA)
    void takePhoto() {
        if (!CameraCapture.start(this, REQUEST_CAMERA)) {
            Toast.makeText(this, R.string.no_camera_app, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ImageSelectActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // takenPhoto is read for every result, but it is only used when the request code and
        // result match.
        Image photo = CameraCapture.takenPhoto();
        // A camera photo goes through pick, so in single mode it is returned at once; in multi
        // mode it joins the strip only while under the limit.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && photo != null) {
            pick(photo);
        }
    }
}
