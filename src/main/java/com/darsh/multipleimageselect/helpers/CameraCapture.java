package com.darsh.multipleimageselect.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.darsh.multipleimageselect.models.Image;

import java.io.File;

/**
 * The picker's camera tile: the camera app writes a new photo into the app's pictures folder.
 */
public class CameraCapture {
    private static File photoFile;

    /**
     * Opens the camera app for a photo; false when no camera app is there.
     */
    public static boolean start(Activity activity, int requestCode) {
        File dir = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        photoFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    /**
     * The photo the camera app has written, or null when there is none.
     */
    public static Image takenPhoto() {
        if (photoFile == null || !photoFile.exists()) {
            return null;
        }
        return new Image(photoFile.lastModified(), photoFile.getName(), photoFile.getAbsolutePath(), true);
    }
}
