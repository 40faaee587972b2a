/*
 * Full-screen pager over the same "GhostPhoto" images, with delete, share, set-as-wallpaper and
 * info actions for the current page. onCreate binds the views and calls reloadAfterDelete with the
 * position from the intent, which hides the controls, shows a spinner, runs loadImages on a worker
 * thread and then showPosition on the UI thread. Deletion goes through MediaStore on Android 11
 * and later, asking the user for consent through an IntentSender when the store refuses, and
 * through a direct file delete before that. The images list is shared with PhotoPagerAdapter and
 * changed in place; leaving with RESULT_OK makes ListImageActivity reload its grid.
 */
package com.solvenor.catcamera.myphoto;

import android.Manifest;
import android.app.RecoverableSecurityException;
import android.app.WallpaperManager;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.content.PhotoFiles;

import app.ui.ImageInfoDialog;
import app.ui.PhotoPagerAdapter;
import app.ui.RecoverableSecurityHelper;
import app.ui.WallpaperPermissions;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.darsh.multipleimageselect.models.Image;
import com.lanbenix.adsmodule.InterstitialAdManager;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.widget.CustomViewPager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RuntimePermissions
public class PreviewImageActivity extends BaseActivity implements View.OnClickListener {


    public static final String TAG = "PreviewImageActivity";

    /**
     * Request code for the system consent prompt; onActivityResult repeats the MediaStore delete
     * when that prompt returns RESULT_OK.
     */
    public static final int REQUEST_CODE_DELETE = 1001;

    public ProgressBar progressBar;

    public PhotoPagerAdapter pagerAdapter;
    public CustomViewPager viewPager;
    public ImageView deleteButton;
    public ImageView shareButton;
    public ImageView moreButton;
    public TextView emptyView;

    /**
     * Handed to PhotoPagerAdapter in onCreate, changed in place by loadImages and deletes, and
     * announced with pagerAdapter.refresh().
     */
    public List<Image> images = new ArrayList<>();

    /**
     * Clamps the requested page to the last index, e.g. position 5 with 3 images opens index 2,
     * which covers the case where the last page was deleted. With no images only the empty view
     * appears, and the pager and buttons stay hidden from reloadAfterDelete; the spinner is hidden
     * in both cases.
     */
    private void showPosition(int position) {
        if (images.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            pagerAdapter.refresh();
            viewPager.setCurrentItem(position > images.size() - 1 ? images.size() - 1 : position);
            viewPager.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Called on a worker thread: the query runs here and only the view update is posted to the UI
     * thread.
     */
    private void reloadAndShow(int position) {
        loadImages();
        runOnUiThread(() -> showPosition(position));
    }

    private boolean onPopupItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_set_wallpaper) {
            WallpaperPermissions.checkWallpaperPermissionAndSet(this);
        } else if (menuItem.getItemId() == R.id.action_info) {
            showInfoDialog();
        }
        // Returning true marks every popup item as handled, including ids that match neither
        // branch.
        return true;
    }

    /**
     * RESULT_OK is what ListImageActivity checks under its request code before rebuilding the
     * grid.
     */
    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Signature fits MaterialDialog's button callback; neither argument is used. Android 11 (API
     * 30) and later delete through MediaStore, older versions delete the file itself.
     */
    private void onDeleteConfirmed(MaterialDialog dialog, DialogAction which) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            deleteViaMediaStore();
        } else {
            deleteFileLegacy();
        }
    }

    public final void deleteFileLegacy() {
        // The page on screen is the item to delete, and its index is also the page
        // reloadAfterDelete tries to show afterward.
        int currentPos = viewPager.getCurrentItem();
        File file = new File(images.get(currentPos).path);
        boolean deleted = false;
        if (file.exists()) {
            deleted = file.delete();
            // The scan broadcast for the file URI lets the media store notice the removal, so the
            // next query no longer lists this image; loadImages also drops rows whose file is
            // missing.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + images.get(currentPos).path)));
        }

        // When the file was missing or the delete failed, the pager is left as it was.
        if (deleted) {
            reloadAfterDelete(currentPos);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    public final void deleteViaMediaStore() {
        int currentPos = viewPager.getCurrentItem();
        String filePath = images.get(currentPos).path;

        // The MediaStore row is found by matching its DATA column to the image's path, and its id
        // is appended to the collection URI so that only that row is deleted.
        Cursor cursor = getContentResolver()
                .query(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL),
                        null,
                        MediaStore.Images.Media.DATA + " = ?",
                        new String[] { filePath },
                        null);

        if (cursor != null && cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            Uri uri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), id);
            cursor.close();

            try {
                int rows = getContentResolver().delete(uri, null, null);
                // A positive count means the row was removed; the list and pager are updated in
                // place rather than queried again, and an empty list ends the screen with
                // RESULT_OK.
                if (rows > 0) {
                    images.remove(currentPos);
                    pagerAdapter.refresh();
                    if (images.size() == 0) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            } catch (SecurityException e) {
                // The store throws here when the app may not delete the item by itself; the
                // helper's action yields an IntentSender for the system consent prompt, started
                // under REQUEST_CODE_DELETE so that onActivityResult can retry.
                RecoverableSecurityException recoverableException =
                        (RecoverableSecurityException) e;
                IntentSender intentSender = RecoverableSecurityHelper.getRemoteAction(recoverableException).getActionIntent().getIntentSender();
                try {
                    startIntentSenderForResult(intentSender,
                            REQUEST_CODE_DELETE, null, 0, 0, 0, null);
                } catch (IntentSender.SendIntentException ex) {
                    Toast.makeText(this, getString(R.string.unknown_error) + ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (cursor != null) {
            // A cursor with no matching row is only closed, and nothing is deleted.
            cursor.close();
        }
    }

    public final void loadImages() {
        // Clearing first makes each call a full reload of the shared list instead of an append.
        images.clear();

        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA,
        };

        String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
        String[] selectionArgs = new String[] { "GhostPhoto" };
        // Ascending DATE_ADDED read backward gives newest first, the same order as
        // ListImageActivity, so the "position_key" index from the grid points at the same image
        // here.
        String sortOrder = MediaStore.Images.Media.DATE_ADDED;

        Cursor cursor = getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        selection,
                        selectionArgs,
                        sortOrder);

        // A null cursor leaves the list empty, which showPosition then shows as the empty view.
        if (cursor == null) {
            return;
        }

        // On an empty result isBeforeFirst is already true after moveToLast, so the loop is
        // skipped.
        cursor.moveToLast();
        while (!cursor.isBeforeFirst()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(projection[0]));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));
            String filePath = cursor.getString(cursor.getColumnIndexOrThrow(projection[2]));

            File imgFile = new File(filePath);
            if (imgFile.exists()) {
                images.add(new Image(id, name, filePath, false));
            }
            cursor.moveToPrevious();
        }
        cursor.close();
    }

    /**
     * Also used for the first load from onCreate, not only after deletes; currentPos is the page
     * to show once the list is rebuilt.
     */
    public final void reloadAfterDelete(final int currentPos) {
        viewPager.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Loading happens on a new thread so the UI thread is free while the spinner shows.
        new Thread(() -> reloadAndShow(currentPos)).start();
    }

    public final void bindViews() {
        viewPager = findViewById(R.id.pager);
        deleteButton = findViewById(R.id.btn_delete);
        shareButton = findViewById(R.id.btn_share);
        moreButton = findViewById(R.id.btn_more);
        progressBar = findViewById(R.id.progress_bar);
        emptyView = findViewById(R.id.empty_view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Once the user allows the delete, the same MediaStore delete runs again on whichever page
        // is current now; the version check matches the RequiresApi level of that method.
        if (requestCode == REQUEST_CODE_DELETE && resultCode == RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                deleteViaMediaStore();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_delete) {
            // With cancelable(false) only the buttons close the dialog, and only the positive
            // button starts a delete.
            new MaterialDialog.Builder(this)
                    .content(R.string.do_you_want_delete_this_item)
                    .onPositive(this::onDeleteConfirmed)
                    .cancelable(false)
                    .positiveText(R.string.delete)
                    .negativeText(R.string.cancel)
                    .build()
                    .show();
        } else if (id == R.id.btn_share) {
            shareCurrentImage();
        } else if (id == R.id.btn_more) {
            showMoreMenu();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);
        bindViews();
        setupToolbar();
        setClickListeners();

        pagerAdapter = new PhotoPagerAdapter(this, images);
        viewPager.setAdapter(pagerAdapter);
        // Falls back to the first page when the extra is missing.
        final int extraPosition = getIntent().getIntExtra(
                "position_key", 0);
        reloadAfterDelete(extraPosition);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to WallpaperPermissions, the same helper the set-wallpaper menu
        // item calls.
        WallpaperPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public final void showMoreMenu() {
        // The popup is anchored to the more button.
        PopupMenu popup = new PopupMenu(getApplicationContext(), moreButton);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_preview_more, popup.getMenu());
        popup.setOnMenuItemClickListener(this::onPopupItemSelected);
        popup.show();
    }

    public final void setClickListeners() {
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Target of the permission library for SET_WALLPAPER: decodes the current page's file at full
     * size in ARGB_8888, sets it as the system wallpaper and shows a toast for success or for an
     * IOException.
     */
    @NeedsPermission(Manifest.permission.SET_WALLPAPER)
    public void setAsWallpaper() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(images.get(viewPager.getCurrentItem()).path, options);
        try {
            WallpaperManager.getInstance(getApplicationContext()).setBitmap(bitmap);
            Toast.makeText(this, R.string.set_wallpaper_successful, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, getString(R.string.unknown_error) + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public final void showInfoDialog() {
        ImageInfoDialog infoDialog = new ImageInfoDialog(this);
        infoDialog.setPath(images.get(viewPager.getCurrentItem()).path);
        infoDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly: the ad manager gets finishWithResult as its callback, so
        // leaving this way also reports RESULT_OK.
        InterstitialAdManager.getInstance().showInterstitialAd(this, this::finishWithResult);
    }

    public final void shareCurrentImage() {
        // Shares the file behind the current page, with the last two arguments passed as null.
        PhotoFiles.shareImage(this, images.get(viewPager.getCurrentItem()).path, null, null);
    }
}
