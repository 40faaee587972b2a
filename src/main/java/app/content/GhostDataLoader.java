package app.content;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import app.util.AppSettings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class GhostDataLoader {
    public static final String TAG = "k";
    public static String getTag(){
        return TAG;
    }
    public interface TextCallback {
        void onSuccess(String text);
    }
    /**
     * Seeds the country and free-style backgrounds, filters and overlays from bundled assets only
     * when nothing is stored, so existing values are never overwritten. Then reads data_version
     * once from the database.
     */
    public static void syncDataVersion(Context mContext){
        if (TextUtils.isEmpty(AppSettings.getCountryBackgroundJson())){
            AppSettings.setCountryBackgroundJson(readAssetText(mContext, "backgrounds.json"));
        }
        if (TextUtils.isEmpty(AppSettings.getRemoveBackgroundJson())){
            AppSettings.setRemoveBackgroundJson(readAssetText(mContext, "free_style_backgrounds.json"));
        }
        if (TextUtils.isEmpty(AppPrefs.getFilterJson())){
            AppPrefs.setFilterJson(readAssetText(mContext, "filters.json"));
        }
        if (TextUtils.isEmpty(AppPrefs.getOverlayJson())){
            AppPrefs.setOverlayJson(readAssetText(mContext, "overlays.json"));
        }
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference ref = firebaseDatabase.getReference().child("ghostphoto").child("data_version");
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Firebase returns whole numbers as Long. A missing node gives null, and the
                // unboxing then throws.
                long serverVersion = (long) snapshot.getValue();
                // Re-download the remote JSON only when the server has a newer data version
                if (serverVersion>AppPrefs.getDataVersion()){
                    // The version is stored, as an int, only once both downloads have succeeded,
                    // so a failed one is fetched again on the next start.
                    final int[] pending = {2};
                    Runnable saveVersion = () -> { if (--pending[0] == 0) AppPrefs.setDataVersion((int) serverVersion); };
                    fetchJson("ghost_frames.json", json -> { AppPrefs.setFrameJson(json); saveVersion.run(); });
                    fetchJson("ghost_stickers.json", json -> { saveStickerJson(json); saveVersion.run(); });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }
    public static void fetchJson(String fileName, TextCallback callback) {
        loadJson(fileName, callback);
    }
    public static void loadJson(String fileName, TextCallback callback) {
        StorageReference storageRef =
                FirebaseStorage.getInstance().getReference()
                        .child("GhostPhoto").child("jsons").child(fileName);
        // getBytes fails for files over 1,048,576 bytes. The failure goes to onLoadError, which
        // does nothing, so the stored JSON and data version stay as they were.
        final long ONE_MEGABYTE = 1024 * 1024;
        storageRef.getBytes(ONE_MEGABYTE)
                .addOnSuccessListener(bytes -> deliverText(callback, bytes))
                .addOnFailureListener(GhostDataLoader::onLoadError);
    }

    public static void onLoadError(Exception exception) {
    }

    public static void deliverText(TextCallback callback, byte[] bytes) {
        // Decodes with the platform default charset, which is UTF-8 on Android.
        callback.onSuccess(new String(bytes));
    }

    public static String readAssetText(Context context, String fileName) {
        try {
            InputStream is = context.getAssets().open(fileName);
            // The buffer is sized from available() and filled by one read. An IOException returns
            // null, and syncDataVersion stores that null.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sticker JSON is written to both AppPrefs and AppSettings.
     */
    private static void saveStickerJson(String json) {
        AppPrefs.setStickerJson(json);
        AppSettings.setStickerJson(json);
    }
}
