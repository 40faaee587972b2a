/*
 * Gates storage work in FrameEditActivity behind runtime permissions. Each request method either
 * calls the activity's granted callback at once or asks the system, tagging the request with its
 * own code. The activity must pass the system's answer to onRequestPermissionsResult, which maps
 * the code back to the same callback.
 */
package app.frame.ui;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import com.solvenor.catcamera.frame.FrameEditActivity;

import permissions.dispatcher.PermissionUtils;

public final class FrameEditPermissions {
    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] READ_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * The two codes must stay distinct, since onRequestPermissionsResult tells the requests apart
     * by them alone.
     */
    public static final int REQUEST_CODE_STORAGE = 0;
    public static final int REQUEST_CODE_READ = 1;

    /**
     * Runs the granted action at once when read and write storage permissions are held, otherwise requests them.
     *
     * @param frameEditActivity
     */
    public static void requestStoragePermissions(FrameEditActivity frameEditActivity) {
        if (PermissionUtils.hasSelfPermissions(frameEditActivity, STORAGE_PERMISSIONS)) {
            frameEditActivity.onStoragePermissionGranted();
        } else {
            ActivityCompat.requestPermissions(frameEditActivity, STORAGE_PERMISSIONS, REQUEST_CODE_STORAGE);
        }
    }


    /**
     * Runs the granted action at once when the read storage permission is held, otherwise requests it.
     *
     * @param frameEditActivity
     */
    public static void requestReadPermission(FrameEditActivity frameEditActivity) {
        if (PermissionUtils.hasSelfPermissions(frameEditActivity, READ_PERMISSIONS)) {
            frameEditActivity.onReadPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(frameEditActivity, READ_PERMISSIONS, REQUEST_CODE_READ);
        }
    }

    /**
     * A denial, or a code other than the two above, does nothing, so the activity gets no callback
     * in that case.
     */
    public static void onRequestPermissionsResult(FrameEditActivity frameEditActivity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_STORAGE:
                // verifyPermissions is true only when every entry in grantResults is granted.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    frameEditActivity.onStoragePermissionGranted();
                }
                break;
            case REQUEST_CODE_READ:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    frameEditActivity.onReadPermissionGranted();
                }
        }
    }
}
