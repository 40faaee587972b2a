/*
 * Two gates, each with its own request code. The read-write pair leads to reloadImages, and
 * read-only leads to reloadImagesWithPermission. The activity must pass its
 * onRequestPermissionsResult here so the matching reload runs.
 */
package app.ui;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import com.solvenor.catcamera.myphoto.ListImageActivity;

import permissions.dispatcher.PermissionUtils;

/**
 * Storage permission gate for ListImageActivity: loads the photos at once when the permissions are
 * held, otherwise asks, and loads when the system's answer grants them.
 */
public final class StoragePermissions {
    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] READ_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * The result is routed by these codes alone. Another request from the same activity that used
     * 0 or 1 would also trigger a reload here.
     */
    public static final int REQUEST_CODE_STORAGE = 0;
    public static final int REQUEST_CODE_READ = 1;

    public static void checkStorageAndLoad(ListImageActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
            activity.reloadImages();
        } else {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_CODE_STORAGE);
        }
    }

    public static void checkReadStorageAndLoad(ListImageActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, READ_PERMISSIONS)) {
            activity.reloadImagesWithPermission();
        } else {
            ActivityCompat.requestPermissions(activity, READ_PERMISSIONS, REQUEST_CODE_READ);
        }
    }

    public static void onRequestPermissionsResult(ListImageActivity activity, int requestCode, int[] grantResults) {
        // Every requested permission must be granted. On a denial nothing is reloaded and no
        // message is shown; the check has to be started again.
        if (!PermissionUtils.verifyPermissions(grantResults)) {
            return;
        }
        if (requestCode == REQUEST_CODE_STORAGE) {
            activity.reloadImages();
        } else if (requestCode == REQUEST_CODE_READ) {
            activity.reloadImagesWithPermission();
        }
    }
}
