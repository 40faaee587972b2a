/*
 * Shows the images of the "GhostPhoto" media bucket as a three-column grid, newest first, and
 * opens the tapped one in PreviewImageActivity. onCreate builds the views and the adapter around
 * the shared images list, then hands control to StoragePermissions. reloadImages clears the list,
 * shows the spinner and queries MediaStore on a worker thread. loadImages fills the list and posts
 * refreshAdapter back to the UI thread, which notifies the adapter and swaps the spinner for the
 * grid. When the preview comes back with RESULT_OK under request code 1002, the list is reloaded.
 */
package com.solvenor.catcamera.myphoto;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.StoragePermissions;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import com.darsh.multipleimageselect.models.Image;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.commom.BaseActivity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RuntimePermissions
public class ListImageActivity extends BaseActivity implements ImageGridAdapter.OnImageClickListener {

    /**
     * Number of columns given to the GridLayoutManager.
     */
    public static final int SPAN_COUNT = 3;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;

    public ImageGridAdapter adapter;
    /**
     * The same instance is handed to ImageGridAdapter, so it has to be changed in place with clear
     * and add rather than replaced, or the adapter keeps showing the old list.
     */
    public List<Image> images = new ArrayList<>();

    /**
     * Only reached through runOnUiThread from loadImages, because adapter notifications and
     * visibility changes touch views.
     */
    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
        showGrid();
    }

    private void loadImages() {
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA,
        };

        String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
        String[] selectionArgs = new String[] { "GhostPhoto" };
        // DATE_ADDED with no direction sorts ascending; walking the cursor from the last row
        // backward gives newest first, e.g. rows added at times 10, 20, 30 become [30, 20, 10].
        // PreviewImageActivity runs the same query and walk, so a grid position maps to the same
        // pager index while the store is unchanged.
        String sortOrder = MediaStore.Images.Media.DATE_ADDED;

        Cursor cursor = getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        selection,
                        selectionArgs,
                        sortOrder);

        // A null cursor leaves the list empty and also skips the refresh, so the spinner stays
        // visible.
        if (cursor == null) {
            return;
        }

        // On an empty result moveToLast fails and isBeforeFirst is already true, so the loop reads
        // no rows.
        cursor.moveToLast();
        while (!cursor.isBeforeFirst()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(projection[0]));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));
            String filePath = cursor.getString(cursor.getColumnIndexOrThrow(projection[2]));

            File imgFile = new File(filePath);
            // Rows whose file is gone from disk are skipped, so the list can be shorter than the
            // cursor.
            if (imgFile.exists()) {
                images.add(new Image(id, name, filePath, false));
            }
            cursor.moveToPrevious();
        }
        cursor.close();

        // loadImages runs on the thread started by reloadImages, so the view update is posted back
        // to the UI thread.
        runOnUiThread(this::refreshAdapter);
    }

    public final void showGrid() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Target of the permission library for read and write storage access; this is the reload that
     * onActivityResult also calls.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void reloadImages() {
        // Cleared before the query so that a reload does not append duplicates to the shared list.
        images.clear();
        showProgress();
        // The MediaStore query runs off the UI thread while the spinner is shown.
        new Thread(this::loadImages).start();
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.my_photo);
        }
    }

    public final void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the request code onImageClick uses to start the preview; RESULT_OK from there
        // can mean images were deleted, so the grid is rebuilt.
        if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                reloadImages();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_image);
        setupToolbar();
        progressBar = findViewById(R.id.progress_bar);
        recyclerView = findViewById(R.id.recycle_view);
        // The adapter gets the same images list this activity fills, and this activity receives
        // its taps.
        adapter = new ImageGridAdapter(this, images);
        adapter.setOnImageClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        // Android 11 (API 30) and later take a separate StoragePermissions path from older
        // versions; the two annotated loaders differ in the same way, one needing only read access
        // and the other read and write.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            StoragePermissions.checkReadStorageAndLoad(this);
        } else {
            StoragePermissions.checkStorageAndLoad(this);
        }
    }

    /**
     * Target of the permission library for read-only access; it runs the same reload.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE})
    public void reloadImagesWithPermission() {
        reloadImages();
    }

    @Override
    public void onImageClick(int position) {
        Intent intent = new Intent(this, PreviewImageActivity.class);
        // The grid position is sent under "position_key", which PreviewImageActivity reads to pick
        // its starting page.
        intent.putExtra("position_key", position);
        startActivityForResult(intent, 1002);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        StoragePermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

}
