/*
 * Keeps one private SharedPreferences file behind a lazily created singleton, with typed get and
 * put for String, Boolean, Float, Integer and Long values. init must run with a Context before
 * get, put or clearAll, because each of those throws a RuntimeException while prefs is null. get
 * chooses the typed getter by comparing the Class argument, and put chooses the setter by the
 * value's runtime type.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {

    public SharedPreferences prefs;
    public static final String PREFS_NAME = "ghostphoto";
    public static PrefsManager instance;

    /**
     * Creates the instance on the first call, but the instance cannot be used until init supplies
     * prefs.
     */
    public static PrefsManager getInstance() {
        if (null == instance) {
            instance = new PrefsManager();
        }
        return instance;
    }

    public void init(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @param type value type, Ex: String.class, Integer.class, Float.class , Boolean.class, Long.class
     * @return the stored value, or null for an unsupported type
     */
    public <T> T get(String key, Class<T> type) {
        if (prefs == null)
            throw new RuntimeException("Please int Shared Preferences first!");

        // A missing key reads as an empty string, false, 0f, 0 or 0L, so an absent key and a
        // stored default look the same; any other class matches no branch and the method returns
        // null.
        if(type == String.class){
            return (T) prefs.getString(key, "");
        }else if(type == Boolean.class){
            return (T) Boolean.valueOf(prefs.getBoolean(key, false));
        }else if(type == Float.class){
            return (T) Float.valueOf(prefs.getFloat(key, 0f));
        }else if(type == Integer.class){
            return (T) Integer.valueOf(prefs.getInt(key, 0));
        }else if(type == Long.class){
            return (T) Long.valueOf(prefs.getLong(key, 0));
        }

        return null;
    }

    public boolean containsKey(String key){
        return prefs.contains(key);
    }

    public <T> void put(String key, T value) {
        if (prefs == null)
            throw new RuntimeException("Please int Shared Preferences first!");

        SharedPreferences.Editor editor = prefs.edit();
        // A value of any other type, including null, matches no branch, so apply commits an empty
        // edit and nothing is stored.
        if (value instanceof String){
            editor.putString(key, (String) value);
        }else if (value instanceof Boolean){
            editor.putBoolean(key, (Boolean) value);
        }else if (value instanceof Float){
            editor.putFloat(key, (Float) value);
        }else if (value instanceof Integer){
            editor.putInt(key, (Integer) value);
        }else if (value instanceof Long){
            editor.putLong(key, (Long) value);
        }
        // apply updates the in-memory map at once and writes to disk asynchronously.
        editor.apply();
    }

    public void clearAll(){
        if (prefs == null)
            throw new RuntimeException("Please int Shared Preferences first!");
        prefs.edit().clear().apply();
    }
}
