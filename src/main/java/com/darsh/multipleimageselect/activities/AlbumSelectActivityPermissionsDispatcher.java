/*
 * Gates the album screen's camera action on the CAMERA runtime permission.
 * openCameraWithPermissionCheck opens the camera at once when the permission is already held, and
 * otherwise asks the system for it. The activity must forward its permission result to
 * onRequestPermissionsResult, which opens the camera only when the grant results verify as
 * granted.
 */
package com.darsh.multipleimageselect.activities;

import permissions.dispatcher.PermissionUtils;

import androidx.core.app.ActivityCompat;

final class AlbumSelectActivityPermissionsDispatcher {

    private static final String[] PERMISSION_OPENCAMERA = new String[]{"android.permission.CAMERA"};

    private static final int REQUEST_OPENCAMERA = 0;

    private AlbumSelectActivityPermissionsDispatcher() {
    }

    public static void openCameraWithPermissionCheck(AlbumSelectActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENCAMERA)) {
            target.openCamera();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_OPENCAMERA, REQUEST_OPENCAMERA);
        }
    }

    public static void onRequestPermissionsResult(AlbumSelectActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_OPENCAMERA:
                // A denial, or any other request code, does nothing, so the camera stays closed.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openCamera();
                }
                break;
            default:
                break;
        }
    }
}
