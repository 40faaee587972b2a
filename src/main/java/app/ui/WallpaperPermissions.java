package app.ui;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import com.solvenor.catcamera.myphoto.PreviewImageActivity;

import permissions.dispatcher.PermissionUtils;

/**
 * Wallpaper permission gate for PreviewImageActivity: sets the wallpaper at once when the
 * permission is held, otherwise asks, and sets it when the system's answer grants it.
 */
public final class WallpaperPermissions {
    public static final String[] WALLPAPER_PERMISSIONS = {Manifest.permission.SET_WALLPAPER};
    public static final int REQUEST_CODE_WALLPAPER = 0;

    public static void checkWallpaperPermissionAndSet(PreviewImageActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, WALLPAPER_PERMISSIONS)) {
            activity.setAsWallpaper();
        } else {
            ActivityCompat.requestPermissions(activity, WALLPAPER_PERMISSIONS, REQUEST_CODE_WALLPAPER);
        }
    }

    public static void onRequestPermissionsResult(PreviewImageActivity activity, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_CODE_WALLPAPER && PermissionUtils.verifyPermissions(grantResults)) {
            activity.setAsWallpaper();
        }
    }
}
