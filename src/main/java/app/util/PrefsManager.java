/*
 * Wraps one private SharedPreferences file named "catcamera" in a lazily created singleton.
 * init(context) must run before get, set or clear, which throw a RuntimeException while prefs is
 * null. Values are written by their runtime type and read by a requested class, each limited to
 * Boolean, Integer, Long, Float and String.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class PrefsManager {
    public static final String prefsName = "catcamera";
    public static PrefsManager instance;
    public SharedPreferences prefs;

    /**
     * Creates the instance on first call; it holds no preferences until init is called on it.
     */
    public static PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager();
        }
        return instance;
    }

    public void clear() {
        if (prefs == null) {
            throw new RuntimeException("Please int Shared Preferences first!");
        } else {
            // apply updates the in-memory view at once and writes to disk in the background.
            prefs.edit().clear().apply();
        }
    }

    // Supports Boolean, Integer, Long, Float and String; other types return null
    @SuppressWarnings("all")
    public <T> T get(String key, Class<T> clazz) {
        if (prefs == null) {
            throw new RuntimeException("Please int Shared Preferences first!");
        }

        // Missing keys read as "", false, 0f, 0 or 0L, so a stored default cannot be told apart
        // from an absent key without contains.
        if (clazz == String.class) {
            return (T) prefs.getString(key, "");
        } else if (clazz == Boolean.class) {
            return (T) Boolean.valueOf(prefs.getBoolean(key, false));
        } else if (clazz == Float.class) {
            return (T) Float.valueOf(prefs.getFloat(key, 0f));
        } else if (clazz == Integer.class) {
            return (T) Integer.valueOf(prefs.getInt(key, 0));
        } else if (clazz == Long.class) {
            return (T) Long.valueOf(prefs.getLong(key, 0L));
        }

        return null;
    }

    public void init(@NonNull Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * A value of any other type, or null, adds no edit, and the apply then commits nothing.
     */
    public <T> void set(String key, T value) {
        if (prefs == null) {
            throw new RuntimeException("Please int Shared Preferences first!");
        } else {
            SharedPreferences.Editor editor = prefs.edit();

            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            }

            editor.apply();
        }
    }

    /**
     * Reports presence whatever type was stored under the key.
     */
    public boolean contains(String key) {
        return prefs.contains(key);
    }

}
