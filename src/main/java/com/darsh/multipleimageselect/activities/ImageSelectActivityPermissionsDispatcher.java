package com.darsh.multipleimageselect.activities;

import bd.h_2;

import s1.b_2;

final class ImageSelectActivityPermissionsDispatcher {

    private static final String[] PERMISSION_TAKEPHOTO = new String[]{"android.permission.CAMERA"};

    /**
     * Request code matched in onRequestPermissionsResult below; only results carrying this same
     * code reach takePhoto.
     */
    private static final int REQUEST_TAKEPHOTO = 1;

    private ImageSelectActivityPermissionsDispatcher() {
    }

    public static void takePhotoWithPermissionCheck(ImageSelectActivity target) {
        if (h_2.c(target, PERMISSION_TAKEPHOTO)) {
            target.takePhoto();
        } else {
            b_2.l(target, PERMISSION_TAKEPHOTO, REQUEST_TAKEPHOTO);
        }
    }

    public static void onRequestPermissionsResult(ImageSelectActivity target, int requestCode, int[] grantResults) {
        // Any other request code is ignored, so takePhoto runs only for this request.
        switch (requestCode) {
            case REQUEST_TAKEPHOTO:
                if (h_2.i(grantResults)) {
                    target.takePhoto();
                }
                break;
            default:
                break;
        }
    }
}
