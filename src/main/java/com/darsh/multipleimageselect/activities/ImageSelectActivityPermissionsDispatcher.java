/*
 * Gates the image screen's photo action on the CAMERA runtime permission.
 * takePhotoWithPermissionCheck calls takePhoto at once when the permission is already held, and
 * otherwise asks the system for it. The activity must pass the answer to
 * onRequestPermissionsResult, which takes the photo only when the grant results verify as granted.
 */
package com.darsh.multipleimageselect.activities;

import permissions.dispatcher.PermissionUtils;

import androidx.core.app.ActivityCompat;

final class ImageSelectActivityPermissionsDispatcher {

    private static final String[] PERMISSION_TAKEPHOTO = new String[]{"android.permission.CAMERA"};

    private static final int REQUEST_TAKEPHOTO = 1;

    private ImageSelectActivityPermissionsDispatcher() {
    }

    public static void takePhotoWithPermissionCheck(ImageSelectActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_TAKEPHOTO)) {
            target.takePhoto();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_TAKEPHOTO, REQUEST_TAKEPHOTO);
        }
    }

    public static void onRequestPermissionsResult(ImageSelectActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_TAKEPHOTO:
                // A denial, or an unmatched request code, leaves the photo untaken.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.takePhoto();
                }
                break;
            default:
                break;
        }
    }
}
