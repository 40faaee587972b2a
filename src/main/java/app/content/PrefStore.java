package app.content;

import android.content.Context;

import app.util.PrefsManager;

/**
 * The store behind AppPrefs: its own private preferences file, read and written like PrefsManager's.
 */
public class PrefStore extends PrefsManager {
    public static final String storeName = "ghostphoto_content";
    public static PrefStore store;

    public static PrefStore getInstance() {
        if (store == null) {
            store = new PrefStore();
        }
        return store;
    }

    @Override
    public void init(Context context) {
        prefs = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
    }

    public <T> void put(String key, T value) {
        set(key, value);
    }
}
