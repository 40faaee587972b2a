/*
 * Does the app's file work: downloading assets into the app's files directory, rendering views
 * into bitmaps and writing them as images, sharing a saved image, and managing a temp folder and a
 * pictures save folder. Each per-asset download method picks a file name and URL and calls
 * downloadAsync, which checks the network and then runs downloadFile on a new thread; that thread
 * posts progress, completion and errors back through runOnUiThread. The isXDownloaded and getXPath
 * helpers build the same filesDir/name path that downloadFile writes to, so a finished download is
 * found again by its name. Save methods report through LoadCallback, and the static saveFolder is
 * filled lazily by createNewPhotoPath through ensureSaveFolder.
 */
package app.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;

import com.solvenor.catcamera.R;
import com.solvenor.catcamera.ShareActivity;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.pastephoto.models.StickerIcon;
import com.solvenor.pastephoto.models.Background;
import com.solvenor.catcamera.frame.models.Frame;
import com.solvenor.catcamera.frame.models.Overlay;
import com.xiaopo.flying.puzzle.PuzzleView;
import app.listener.DownloadListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class PhotoFiles {
    /**
     * Shared static state: null until ensureSaveFolder first runs, then the pictures subfolder
     * that createNewPhotoPath builds paths in.
     */
    public static File saveFolder;
    /**
     * Returns false when there is no ConnectivityManager or no active network, which is what makes
     * downloadAsync fail before starting a thread.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            isConnected = activeNetwork != null && activeNetwork.isConnected();
        }
        return isConnected;
    }
    /**
     * Deletes only the direct entries of cacheDir/tmp, the folder createTempFile uses; the result
     * of each delete is ignored, and a missing folder is a silent no-op.
     */
    public static void clearTempFiles(Context context) {
        File tempFolder = new File(context.getCacheDir(), "tmp");
        if (!tempFolder.exists()) {
            return;
        }
        File[] files = tempFolder.listFiles();
        if (files.length <= 0) {
            return;
        }
        for (File file: files){
            file.delete();
        }
    }
    /**
     * Blocking, so it is run on the worker thread that downloadAsync starts. The file is written
     * to filesDir/fileName, the same place the isXDownloaded and getXPath helpers look.
     */
    public static void downloadFile(final String src, final Activity activity, final String fileName, final DownloadListener listener) {
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(src);
            URLConnection connection = url.openConnection();
            // URLConnection reports -1 when the server sends no length; reportProgress then stays
            // silent for the whole transfer.
            int fileLength = connection.getContentLength();

            // download the file
            input = new BufferedInputStream(url.openStream(), 8192);
            output = new FileOutputStream(activity.getFilesDir() + File.separator + fileName);

            // Copies in 1024-byte chunks, so with a listener one progress update is posted to the
            // UI thread per chunk.
            byte data[] = new byte[1024];
            long downloadCount = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                downloadCount += count;
                if (listener != null) {
                    // Copied into an effectively final local because the lambda runs later on the
                    // UI thread while downloadCount keeps growing; each posted update carries the
                    // count at its own chunk.
                    final long finalDownloadCount = downloadCount;
                    activity.runOnUiThread(() -> reportProgress(listener, finalDownloadCount, fileLength));
                }
                // writing data to file
                output.write(data, 0, count);
            }
            if (listener != null) {
                // Posted to the UI thread like the progress updates, so listener methods always
                // run on the activity's main thread.
                activity.runOnUiThread(() -> listener.onCompleted());
            }
            output.flush();

            // closing streams
            output.close();
            input.close();

        } catch (IOException e) {
            e.printStackTrace();
            // A partial file would pass for a downloaded one, so it is deleted.
            new File(activity.getFilesDir(), fileName).delete();
            if (listener != null) {
                // The caught exception is effectively final, so the lambda can capture it and hand
                // its message to onFailed.
                activity.runOnUiThread(() -> reportError(listener, e));
            }
        } finally {
            // Closing a second time after the closes in the try block has no further effect for
            // these streams; this block matters when an exception skipped those closes.
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * save bitmap to file
     *
     * @param bitmap  the target bitmap
     * @param path    file path
     * @param quality [0-100]: 100 is highest quality
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String path, int quality, LoadCallback callback) {
        // An empty path or a null bitmap fails at once through onFailure, without touching the
        // disk.
        if (TextUtils.isEmpty(path) || bitmap == null) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        File file = new File(path);
        FileOutputStream fos = null;
        try {
            // The false argument truncates any existing file at path instead of appending to it.
            fos = new FileOutputStream(file, false);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            // The media scanner broadcast lets gallery apps index the new file; it is sent through
            // the application context rather than the caller's context.
            context.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file)));
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure();
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * The views are captured on the caller's thread; the rest runs on a new thread, so the callback
     * fires off the main thread. upperView sets the output size and is drawn on top; lowerView is
     * scaled to fit inside it and drawn underneath.
     */
    public static void saveJoinedImage(View lowerView, View upperView, String path, int quality, LoadCallback callback) throws OutOfMemoryError {
        // Only the path is checked before the thread starts; callers get onFailure synchronously
        // in that case but asynchronously on every later outcome.
        if (TextUtils.isEmpty(path)) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        new Thread(new Runnable() {
            // upperBitmap comes from upperView (the top layer), lowerBitmap from lowerView.
            public Bitmap upperBitmap = captureView(upperView);
            public Bitmap lowerBitmap = captureView(lowerView);
            public FileOutputStream fos = null;
            @Override
            public void run() {
                File file = new File(path);
                try {
                    // The result takes upperBitmap's size, which is upperView's size; ARGB_8888
                    // keeps an alpha channel so transparent parts of upperBitmap show the lower
                    // layer.
                    Bitmap result = Bitmap.createBitmap(upperBitmap.getWidth(), upperBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);

                    // Cast to float before dividing, since int division would turn a ratio like
                    // 1.5 into 1 and pick the wrong branch.
                    float upperRatio = (float) upperBitmap.getWidth() / upperBitmap.getHeight();
                    float lowerRatio = (float) lowerBitmap.getWidth() / lowerBitmap.getHeight();

                    // Example: upperBitmap 1000x500 (ratio 2.0) and lowerBitmap 400x400 (ratio 1.0)
                    // give lowerBitmap scaled to 500x500, centred at x = 250. Otherwise upperBitmap
                    // 500x1000 and lowerBitmap 400x200 give 500x250, centred at y = 375.
                    if (upperRatio >= lowerRatio) {
                        // lowerBitmap changes to be similar to upperBitmap
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                                lowerBitmap,
                                lowerBitmap.getWidth() * upperBitmap.getHeight() / lowerBitmap.getHeight(),
                                upperBitmap.getHeight(), false);
                        // The leftover width is never negative here: upperRatio >= lowerRatio
                        // means the scaled width is at most upperBitmap's width.
                        canvas.drawBitmap(scaledBitmap, (upperBitmap.getWidth() - scaledBitmap.getWidth()) / 2, 0, null);
                        lowerBitmap = scaledBitmap;
                    } else {
                        // lowerBitmap is scaled to the width of upperBitmap
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                                lowerBitmap,
                                upperBitmap.getWidth(),
                                upperBitmap.getWidth() * lowerBitmap.getHeight() / lowerBitmap.getWidth(), false);
                        // The leftover height is never negative here: upperRatio < lowerRatio
                        // means the scaled height is below upperBitmap's height.
                        canvas.drawBitmap(scaledBitmap, 0, (upperBitmap.getHeight() - scaledBitmap.getHeight()) / 2, null);
                        lowerBitmap = scaledBitmap;
                    }
                    // Drawn last so upperBitmap covers lowerBitmap wherever upperBitmap is opaque.
                    canvas.drawBitmap(upperBitmap, 0, 0, null);


                    fos = new FileOutputStream(file);
                    // PNG is lossless and ignores the quality argument, so quality only matters to
                    // the JPEG-writing save methods.
                    result.compress(Bitmap.CompressFormat.PNG, quality, fos);

                    upperView.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(file)));
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure();
                    }
                } finally {
                    // Both bitmaps are recycled on success and failure alike, since neither is
                    // handed back to the caller.
                    if(upperBitmap!=null) upperBitmap.recycle();
                    if(lowerBitmap!=null) lowerBitmap.recycle();
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * this method is used to save the bitmap from the view.
     *
     * @param view the target view
     * @param path output path
     */
    public static void saveViewAsImage(View view, String path, int quality, LoadCallback callback) {
        // Unlike saveJoinedImage, everything here, including the callback, runs on the caller's
        // thread.
        if (TextUtils.isEmpty(path)) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        File file = new File(path);
        FileOutputStream fos = null;
        Bitmap bitmap = null;
        try {
            // captureView draws the view at its current size into a new bitmap; see captureView
            // for the zero-size case.
            bitmap = captureView(view);
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);

            view.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file)));
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure();
            }
        } finally {
            // Recycled in finally because the bitmap exists only for this encode and is never
            // returned.
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * this method is similar to the saveViewAsImage()
     *
     * @param puzzleView {@link PuzzleView}
     * @param path       output path
     * @see #saveViewAsImage(View, String, int, LoadCallback)
     */
    public static void savePuzzleAsImage(PuzzleView puzzleView, String path, int quality, LoadCallback callback) {
        if (TextUtils.isEmpty(path)) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        File file = new File(path);
        FileOutputStream fos = null;
        Bitmap bitmap = null;
        try {
            // capturePuzzle calls clearHandling on the view before drawing it, so the saved image
            // comes from the view after that call.
            bitmap = capturePuzzle(puzzleView);
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);

            puzzleView.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file)));
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure();
            }
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing, and never calls the callback, when no file exists at path. When no app can
     * handle the intent, callback.onAppMissing runs instead of the chooser. A null packageName leaves
     * every target available; otherwise only that package is offered.
     */
    public static void shareImage(Activity activity, String path, String packageName, ShareActivity.AppMissingCallback callback) {
        File fileToShare = new File(path);
        Uri uriToImage;
        if (fileToShare.exists()) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The MIME type stays image/jpeg even for files written as PNG by saveJoinedImage.
            shareIntent.setType("image/jpeg");
            // Lets the receiving app read the content URI built below without holding its own
            // storage permission.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Get uri to image
            uriToImage = FileProvider.getUriForFile(
                    activity,
                    "com.cutestudio.ghost.photo.editor.provider",
                    fileToShare
            );
            // A FileProvider content URI is used rather than a file URI, which other apps could
            // not be granted access to.
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_subject));
            if (packageName != null) {
                shareIntent.setPackage(packageName);
            }
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Photo made by\n https://play.google.com/store/apps/details?id=com.example.app");

            // resolveActivity honours the package set above, so a missing target app is detected
            // here before any chooser is shown.
            if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_chooser_title)));
            } else {
                if (callback != null) {
                    callback.onAppMissing();
                }
            }

        }
    }


    /**
     * Draws the view at its current layout size into a new ARGB_8888 bitmap; a view not yet laid
     * out has width or height 0, and Bitmap.createBitmap throws IllegalArgumentException for that.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * clearHandling runs before the draw; invalidate only schedules a later redraw, so the bitmap
     * comes from the direct draw call below.
     */
    public static Bitmap capturePuzzle(PuzzleView puzzleView) {
        puzzleView.clearHandling();
        puzzleView.invalidate();

        Bitmap bitmap = Bitmap.createBitmap(puzzleView.getWidth(), puzzleView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        puzzleView.draw(canvas);
        return bitmap;
    }

    /**
     * Falls back to the external storage root when the public pictures directory is null; the
     * GhostPhoto subfolder is created when it does not exist yet.
     */
    public static void ensureSaveFolder() {
        File picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (picDir == null) {
            picDir = Environment.getExternalStorageDirectory();
        }
        saveFolder = new File(picDir, "GhostPhoto");
        if (saveFolder.exists()) {
            saveFolder.list();
        } else {
            saveFolder.mkdirs();
        }
    }

    /**
     * Returns a File object only; nothing is created on disk. The name is the current time in
     * milliseconds, so two calls within the same millisecond return the same file.
     */
    public static File createTempFile(Context context) {
        File tempFolder = new File(context.getCacheDir().getAbsolutePath(), "tmp");
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }
        String fileName = String.valueOf(new Date().getTime());
        return new File(tempFolder, fileName);
    }

    /**
     * Fire-and-forget: nothing signals when clearing has finished.
     */
    public static void clearTempFilesAsync(final Context context) {
        new Thread(() -> PhotoFiles.clearTempFiles(context)).start();
    }
    /**
     * onStart runs synchronously on the caller's thread before the network check, so an offline
     * caller sees onStart and then onFailed(true, ""). Only the transfer itself moves to a new
     * thread.
     */
    public static void downloadAsync(final Activity activity, final String fileName, final String src, final DownloadListener listener) {
        // onStart is called on the caller's thread before anything else, even when the network
        // check then fails.
        if (listener != null) {
            listener.onStart();
        }
        if (!isNetworkAvailable(activity)) {
            if (listener != null) {
                listener.onFailed(true, "");
            }
            return;
        }
        new Thread(() -> PhotoFiles.downloadFile(src, activity, fileName, listener)).start();
    }

    /**
     * Checks existence only, so a file that downloadFile is still writing already counts as
     * downloaded.
     */
    public static boolean isBackgroundDownloaded(Context context, Background background) {
        File file = new File(context.getFilesDir(), background.getName());
        return file.exists();
    }

    public static boolean isFilterDownloaded(Context context, FilterItem filter) {
        File file = new File(context.getFilesDir(), filter.getNameBitmap());
        return file.exists();
    }

    public static boolean isFrameDownloaded(Context context, Frame frame) {
        File file = new File(context.getFilesDir(), frame.getName());
        return file.exists();
    }

    public static boolean isOverlayDownloaded(Context context, Overlay overlay) {
        File file = new File(context.getFilesDir(), overlay.getName());
        return file.exists();
    }

    public static boolean isStickerDownloaded(Context context, StickerIcon sticker) {
        File file = new File(context.getFilesDir(), sticker.getName());
        return file.exists();
    }

    /**
     * Builds the path whether or not the file exists; isBackgroundDownloaded checks the same
     * location.
     */
    public static String getBackgroundPath(Context context, Background background){
        File file = new File(context.getFilesDir(), background.getName());
        return file.getAbsolutePath();
    }
    /**
     * Uses getNameBitmap as the file name, matching isFilterDownloaded and downloadFilter.
     */
    public static String getFilterPath(Context context, FilterItem filter){
        File file = new File(context.getFilesDir(), filter.getNameBitmap());
        return file.getAbsolutePath();
    }

    public static String getFramePath(Context context, Frame frame){
        File file = new File(context.getFilesDir(), frame.getName());
        return file.getAbsolutePath();
    }

    public static String createNewPhotoPath(){
        // Rebuilds saveFolder on first use or when the folder has vanished since.
        if(saveFolder == null|| !saveFolder.exists()){
            ensureSaveFolder();
        }
        // The millisecond timestamp keeps names apart, e.g. GhostPhoto_ followed by the current
        // millis and .jpg; two calls in one millisecond give the same path.
        String fileName = "GhostPhoto_"+ System.currentTimeMillis() + ".jpg";
        String path = saveFolder.getAbsolutePath() + File.separator +fileName;
        return TextUtils.isEmpty(path) ? "" : path;
    }

    public static String getOverlayPath(Context context, Overlay overlay){
        File file = new File(context.getFilesDir(), overlay.getName());
        return file.getAbsolutePath();
    }
    public static String getStickerPath(Context context, StickerIcon sticker){
        File file = new File(context.getFilesDir(), sticker.getName());
        return file.getAbsolutePath();
    }

    /**
     * finalDownloadCount is a long, so count * 100 cannot overflow int before the division. For
     * example, 512 of 2048 bytes reports 25. An unknown length (-1) or 0 reports nothing.
     */
    public static void reportProgress(final DownloadListener listener, final long finalDownloadCount, final int fileLength) {
        if (fileLength > 0) {
            listener.onProgress((int) (finalDownloadCount * 100 / fileLength));
        }
    }

    /**
     * false marks a failed transfer, as opposed to the true that downloadAsync passes when there
     * is no network.
     */
    public static void reportError(final DownloadListener listener, final IOException e) {
        listener.onFailed(false, e.getMessage());
    }

    /**
     * The name passed as fileName is the one isBackgroundDownloaded and getBackgroundPath look up
     * later, so both must use getName.
     */
    public static void downloadBackground(final Activity activity, Background background, final DownloadListener listener) {
        downloadAsync(activity, background.getName(), background.getFull(), listener);
    }

    /**
     * Filters take their file name from getNameBitmap and their URL from getPath, unlike the other
     * asset types, which use getName and getFull.
     */
    public static void downloadFilter(Activity activity, FilterItem filter, DownloadListener listener) {
        downloadAsync(activity, filter.getNameBitmap(), filter.getPath(), listener);
    }

    public static void downloadFrame(Activity activity, Frame frame, DownloadListener listener) {
        downloadAsync(activity, frame.getName(), frame.getFull(), listener);
    }

    public static void downloadOverlay(Activity activity, Overlay overlay, DownloadListener listener) {
        downloadAsync(activity, overlay.getName(), overlay.getFull(), listener);
    }

    public static void downloadSticker(Activity activity, StickerIcon sticker, DownloadListener listener) {
        downloadAsync(activity, sticker.getName(), sticker.getFull(), listener);
    }
}
