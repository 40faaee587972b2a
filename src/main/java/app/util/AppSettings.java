/*
 * Gives typed, static access to four stored app values through the PrefsManager singleton: three
 * JSON text blobs and a rated flag. Each getter and setter forwards to PrefsManager.get or set
 * with its key constant, so PrefsManager.init must have run before any of these calls.
 */
package app.util;

public class AppSettings {
    public static final String countryBackgroundJsonKey = "country_background_json";
    public static final String removeBackgroundJsonKey = "remove_background_json";
    public static final String stickerJsonKey = "sticker_json";
    public static final String ratedKey = "rated";


    /**
     * Checks only that the key is present, so a key stored as an empty string still counts.
     */
    public static boolean hasRemoveBackgroundJson() {
        return PrefsManager.getInstance().contains(removeBackgroundJsonKey);
    }

    public static boolean hasStickerJson() {
        return PrefsManager.getInstance().contains(stickerJsonKey);
    }

    public static String getCountryBackgroundJson() {
        // An absent key reads as an empty string, not null, because of PrefsManager's String
        // default.
        return PrefsManager.getInstance().get(countryBackgroundJsonKey, String.class);
    }

    public static boolean isRated() {
        // An absent key reads as false, through PrefsManager's Boolean default.
        return PrefsManager.getInstance().get(ratedKey, Boolean.class);
    }

    public static String getStickerJson() {
        return PrefsManager.getInstance().get(stickerJsonKey, String.class);
    }



    public static void setCountryBackgroundJson(String json) {
        PrefsManager.getInstance().set(countryBackgroundJsonKey, json);
    }
    public static void setRated(boolean rated) {
        PrefsManager.getInstance().set(ratedKey, rated);
    }

    public static String getRemoveBackgroundJson() {
        return PrefsManager.getInstance().get(removeBackgroundJsonKey, String.class);
    }

    public static void setRemoveBackgroundJson(String json) {
        PrefsManager.getInstance().set(removeBackgroundJsonKey, json);
    }

    public static void setStickerJson(String json) {
        PrefsManager.getInstance().set(stickerJsonKey, json);
    }
}
