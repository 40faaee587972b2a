/*
 * Finds, lists, parses and downloads image resources for backgrounds and stickers. Every download
 * goes through downloadFile, which checks connectivity and then streams the URL to a file on a new
 * thread. It reports progress, completion or I/O failure to a DownloadListener on the UI thread.
 * Targets sit either directly in the app files directory or in country_images/<category> below it,
 * and each download entry point other than downloadFile first checks with isInsideDir that the
 * resolved target stays inside its base directory. Background and sticker lists are parsed from
 * JSON with Gson; sticker JSON is read from AppSettings.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvenor.pastephoto.models.Background;
import com.solvenor.pastephoto.models.StickerCategory;
import com.solvenor.pastephoto.models.StickerIcon;

import app.listener.DownloadListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResourceManager {
    public static final String countryImagesDir = "country_images";
    public static final String tag = "a";

    /**
     * The country "Free Style" saves directly into the files directory. Any other country saves to
     * country_images/<countryName>/<name>. The containment check is built from the country images
     * directory before getCategoryDir runs, so a name rejected for escaping with ".." creates no
     * category directory. A rejection calls onFailed(false, "") on the caller's thread without
     * onStart.
     */
    public static void downloadBackground(final Activity activity, String countryName, final Background background, DownloadListener downloadListener) {
        if (countryName.equals("Free Style")) {
            downloadFileToFilesDir(activity, background.getName(), background.getFull(), downloadListener);
        } else {
            File countryImagesDir = getCountryImagesDir(activity);
            if (!isInsideDir(countryImagesDir, new File(new File(countryImagesDir, countryName), background.getName()))) {
                if (downloadListener != null) {
                    downloadListener.onFailed(false, "");
                }
                return;
            }
            final File file = new File(getCategoryDir(activity, countryName), background.getName());
            downloadFile(activity, file, background.getFull(), downloadListener);
        }
    }

    /**
     * Resolves directly in the files directory, where downloadFileToFilesDir and the "Free Style"
     * branch write, not in a country directory.
     */
    public static String getBackgroundFilePath(Context context, Background background) {
        return new File(context.getFilesDir(), background.getName()).getAbsolutePath();
    }


    public static boolean isBackgroundDownloaded(Context context, Background background) {
        return new File(context.getFilesDir(), background.getName()).exists();
    }

    /**
     * getCategoryDir creates the category directory as a side effect even though this is only a
     * check.
     */
    public static boolean isFileInCategory(Context context, String categoryDirName, String entryName) {
        return new File(getCategoryDir(context, categoryDirName), entryName).exists();
    }

    /**
     * onStart is called on the caller's thread before the network check. With no network,
     * onFailed(true, "") is called there and nothing is downloaded; the true flag sets this case
     * apart from I/O failures, which pass false. The file is written as given, with no containment
     * check here.
     */
    public static void downloadFile(final Activity activity, final File file, final String fileUrl, final DownloadListener downloadListener) {
        if (downloadListener != null) {
            downloadListener.onStart();
        }
        if (!isNetworkAvailable(activity)) {
            if (downloadListener != null) {
                downloadListener.onFailed(true, "");
            }
            return;
        }
        new Thread() {
            public void run() {
                BufferedInputStream bufferedInputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    URL url = new URL(fileUrl);
                    // openConnection and openStream each make their own connection; the length
                    // from the first is used only for percentages.
                    final int contentLength = url.openConnection().getContentLength();
                    bufferedInputStream = new BufferedInputStream(url.openStream(), 8192);
                    fileOutputStream = new FileOutputStream(file);
                    byte[] readBuffer = new byte[1024];
                    long totalRead = 0;
                    while (true) {
                        int read = bufferedInputStream.read(readBuffer);
                        if (read != -1) {
                            totalRead += read;
                            // Each posted Runnable needs its own final copy, because totalRead keeps
                            // changing on the worker thread while earlier posts wait in the UI
                            // queue.
                            final long totalSnapshot = totalRead;
                            // An unknown length (-1) or 0 has no percentage to report.
                            if (downloadListener != null && contentLength > 0) {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Example: with contentLength 2048, after 1024 bytes this
                                        // reports 1024*100/2048 = 50. The product is a long, so
                                        // large files do not overflow before the division.
                                        downloadListener.onProgress((int) ((totalSnapshot * 100) / contentLength));
                                    }
                                });
                            }
                            fileOutputStream.write(readBuffer, 0, read);
                        } else {
                            // At end of stream, completion is posted to the UI thread and the
                            // streams are then closed here.
                            if (downloadListener != null) {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        downloadListener.onCompleted();
                                    }
                                });
                            }
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            bufferedInputStream.close();
                            return;
                        }
                    }
                } catch (IOException e) {
                    // Failures to open the connection, read the stream or create the target file
                    // all end here. A partial file is deleted, and they reach the listener as
                    // onFailed(false, message) on the UI thread.
                    e.printStackTrace();
                    file.delete();
                    if (downloadListener != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                downloadListener.onFailed(false, e.getMessage());
                            }
                        });
                    }
                } finally {
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        if (bufferedInputStream != null) {
                            bufferedInputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * The target is the files directory plus targetName. A name that resolves outside it calls
     * onFailed(false, "") without starting.
     */
    public static void downloadFileToFilesDir(Activity activity, String targetName, String fileUrl, DownloadListener downloadListener) {
        File filesDir = activity.getApplicationContext().getFilesDir();
        File file = new File(filesDir, targetName);
        if (!isInsideDir(filesDir, file)) {
            if (downloadListener != null) {
                downloadListener.onFailed(false, "");
            }
            return;
        }
        downloadFile(activity, file, fileUrl, downloadListener);
    }

    /**
     * Canonical paths resolve ".", ".." and symbolic links. The trailing separator stops a sibling
     * such as "files2" from matching "files". Example: with dir /data/files, the file
     * /data/files/../x becomes /data/x and fails. A path that cannot be canonicalized counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each name in the asset folder "Background" becomes a Background marked fromAssets, with only
     * its name set. A null context, null assets, an empty folder or an IOException all give a new
     * empty list.
     */
    public static List<Background> getBackgroundsFromAssets(Context context) {
        if (context == null) {
            return new ArrayList();
        }
        AssetManager assets = context.getAssets();
        if (assets == null) {
            return new ArrayList();
        }
        try {
            String[] list = assets.list("Background");
            if (list != null && list.length > 0) {
                List<Background> assetBackgrounds = new ArrayList<>();
                for (String assetFileName : list) {
                    Background background = new Background();
                    background.setName(assetFileName);
                    background.setFromAssets(true);
                    assetBackgrounds.add(background);
                }
                return assetBackgrounds;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }

    /**
     * jsonText must be a JSON object and memberName the name of a member object. Each value of that member
     * becomes a Background, and the keys are dropped. If the member is absent, getAsJsonObject
     * yields null and the loop throws.
     */
    public static List<Background> parseBackgroundList(String jsonText, String memberName) {
        List<Background> parsedBackgrounds = new ArrayList<>();
        Gson gson = new Gson();
        for (Map.Entry next : gson.fromJson(jsonText, JsonObject.class).getAsJsonObject(memberName).entrySet()) {
            parsedBackgrounds.add(gson.fromJson((JsonElement) next.getValue(), Background.class));
        }
        return parsedBackgrounds;
    }

    /**
     * mkdirs also creates country_images if needed. Its result is ignored, so the returned File
     * may not exist if creation failed.
     */
    public static File getCategoryDir(Context context, String categoryDirName) {
        File file = new File(getCountryImagesDir(context), categoryDirName);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static String getCategoryFilePath(Context context, String categoryDirName, String entryName) {
        return new File(getCategoryDir(context, categoryDirName), entryName).getAbsolutePath();
    }

    public static File getCountryImagesDir(Context context) {
        File file = new File(context.getFilesDir(), "country_images");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static List<Uri> getGhostUris(Context context) {
        ArrayList<Uri> ghostUris = new ArrayList<>();
        try {
            String[] list = context.getAssets().list("ghosts");
            if (list != null && list.length > 0) {
                for (String ghostName : list) {
                    ghostUris.add(Uri.parse("file:///android_asset/ghosts/" + ghostName));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ghostUris;
    }

    /**
     * Sticker JSON is an object whose keys are category names and whose values are objects of
     * icons; the inner keys are dropped. Example: {"Animals":{"a":{...},"b":{...}}} gives one
     * category "Animals" with two icons. An empty or absent setting gives an empty list, since the
     * getter returns "" for a missing key.
     */
    public static List<StickerCategory> getStickerCategories() {
        List<StickerCategory> parsedCategories = new ArrayList<>();
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(AppSettings.getStickerJson())) {
            for (Map.Entry entry : gson.fromJson(AppSettings.getStickerJson(), JsonObject.class).entrySet()) {
                StickerCategory stickerCategory = new StickerCategory();
                stickerCategory.setName((String) entry.getKey());
                Set<Map.Entry<String, JsonElement>> entrySet = ((JsonElement) entry.getValue()).getAsJsonObject().entrySet();
                ArrayList<StickerIcon> parsedIcons = new ArrayList<>();
                for (Map.Entry iconEntry : entrySet) {
                    parsedIcons.add(gson.fromJson((JsonElement) iconEntry.getValue(), StickerIcon.class));
                }
                stickerCategory.setList(parsedIcons);
                parsedCategories.add(stickerCategory);
            }
        }
        return parsedCategories;
    }

    /**
     * Sticker files sit directly in the files directory under the icon name, where
     * downloadStickerIcon writes them.
     */
    public static String getStickerFilePath(Context context, StickerIcon stickerIcon) {
        return new File(context.getFilesDir(), stickerIcon.getName()).getAbsolutePath();
    }

    public static void warmUp(Context context) {
    }

    /**
     * Without a ConnectivityManager, or an active network that reports connected, this counts as
     * offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns the whole asset decoded as UTF-8, or null if opening or reading it throws an
     * IOException.
     */
    public static String readAssetText(Context context, String assetFileName) {
        String assetText;
        try {
            InputStream assetStream = context.getAssets().open(assetFileName);
            byte[] assetBytes = new byte[assetStream.available()];
            assetStream.read(assetBytes);
            assetStream.close();
            assetText = new String(assetBytes, StandardCharsets.UTF_8);
            return assetText;
        } catch (IOException e) {
            e.printStackTrace();
            assetText = null;
        }

        return assetText;
    }

    /**
     * Unlike downloadBackground, this ignores country and always writes to the files directory.
     */
    public static void downloadBackgroundToFilesDir(Activity activity, Background background, DownloadListener downloadListener) {
        downloadFileToFilesDir(activity, background.getName(), background.getFull(), downloadListener);
    }

    public static void downloadStickerIcon(Activity activity, StickerIcon stickerIcon, DownloadListener downloadListener) {
        downloadFileToFilesDir(activity, stickerIcon.getName(), stickerIcon.getFull(), downloadListener);
    }

    public static void initFirebase(Context context) {
        FirebaseApp.initializeApp(context);

    }

    public static boolean isStickerDownloaded(Context context, StickerIcon stickerIcon) {
        return new File(context.getFilesDir(), stickerIcon.getName()).exists();
    }
}
