/*
 * Builds sticker categories from folders bundled in the app's assets and lists the bundled font
 * files. The two category methods read the Context they are given on each call. listFonts instead
 * uses a shared static AssetManager, so init must run before it. Asset paths are relative to the
 * assets root.
 */
package app.content;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.solvenor.catcamera.R;
import com.solvenor.pastephoto.models.StickerCategory;
import com.solvenor.pastephoto.models.StickerIcon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StickerAssets {
    public static final String TAG = "b";
    /**
     * Shared by all callers. It stays null until init runs, and listFonts depends on it.
     */
    public static AssetManager assets = null;

    /**
     * Returns null for a null context. Otherwise it always returns a category with a name and an
     * icon. Its list is set only when the folder holds at least one file; if the folder is empty
     * or listing fails, the category keeps whatever list it had by default.
     */
    public static StickerCategory getCatFaceCategory(Context mContext) {
        if (mContext == null) {
            return null;
        }
        StickerCategory category = new StickerCategory();
        category.setName("Cat Face");
        category.setDrawable(mContext.getResources().getDrawable(R.drawable.ic_cat_face));
        try {
            // list returns bare file names, so the folder prefix is added back below to form a
            // full asset path.
            String[] files = mContext.getAssets().list("stickers/cat_face");
            List<StickerIcon> list = new ArrayList<>();
            if (files != null && files.length > 0) {
                StickerIcon stickerIcon;
                for (String name :
                        files) {
                    stickerIcon = new StickerIcon();
                    stickerIcon.setName(name);
                    stickerIcon.setThumb("stickers/cat_face/" + name);
                    // Thumb and full image point to the same asset file, so no separate thumbnail
                    // is bundled.
                    stickerIcon.setFull("stickers/cat_face/" + name);
                    // Marks the paths as asset paths rather than remote ones, so consumers load
                    // them from assets.
                    stickerIcon.setFromAssets(true);
                    list.add(stickerIcon);
                }
                category.setList(list);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return category;
    }

    /**
     * Same as getCatFaceCategory, but for the dog_face folder and its icon.
     */
    public static StickerCategory getDogFaceCategory(Context mContext) {
        if (mContext == null) {
            return null;
        }
        StickerCategory category = new StickerCategory();
        category.setName("Dog Face");
        category.setDrawable(mContext.getResources().getDrawable(R.drawable.ic_dog_face));
        try {
            String[] files = mContext.getAssets().list("stickers/dog_face");
            List<StickerIcon> list = new ArrayList<>();
            if (files != null && files.length > 0) {
                StickerIcon stickerIcon;
                for (String name :
                        files) {
                    stickerIcon = new StickerIcon();
                    stickerIcon.setName(name);
                    stickerIcon.setThumb("stickers/dog_face/" + name);
                    stickerIcon.setFull("stickers/dog_face/" + name);
                    stickerIcon.setFromAssets(true);
                    list.add(stickerIcon);
                }
                category.setList(list);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return category;
    }

    /**
     * Returns the file names under fonts, without the folder prefix. Returns null both before init
     * and when listing fails, so callers must check for null.
     */
    public static String[] listFonts() {
        if (assets == null) {
            Log.e(TAG, "Please init first!");
            return null;
        }
        try {
            return assets.list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the first call stores an AssetManager; later calls, even with another context, change
     * nothing.
     */
    public static void init(Context context) {
        if (assets == null) {
            assets = context.getAssets();
        }
    }
}
