/*
 * Reads and writes one rated flag through PrefsManager, which must be initialised first; an unset
 * flag reads as false.
 */
package app.prefs;

public class RatingPrefs {
    public static final String KEY_RATED = "rated";

    public static boolean isRated() {
        return PrefsManager.getInstance().get(KEY_RATED,Boolean.class);
    }

    public static void setRated(boolean rated) {
        PrefsManager.getInstance().put(KEY_RATED, rated);
    }
}
