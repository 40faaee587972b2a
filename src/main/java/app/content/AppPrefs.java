/*
 * Gives typed static access to values kept in the PrefStore singleton: five JSON strings (filter,
 * sticker, overlay, frame, background), a data version number, a rate number and a rated flag.
 * Each method fetches PrefStore.getInstance() on every call and passes one of the key constants
 * below. Getters name the class they expect, which matches the type the paired setter writes, so
 * reading a key with another type than it was stored with is not something these methods do.
 */
package app.content;

public class AppPrefs {
    /**
     * Key strings shared by the has, get and set methods; renaming one leaves values already
     * stored under the old name unread.
     */
    public static final String filterJson = "filter_json";
    public static final String stickerJson = "sticker_json";
    public static final String overlayJson = "overlay_json";
    public static final String frameJson = "frame_json";
    public static final String backgroundJson = "background_json";

    public static final String dataVersion = "data_version";
    public static final String rate = "rate";
    public static final String rated = "rated";

    /**
     * Lets a caller tell a stored filter JSON from a missing one before calling getFilterJson;
     * background_json, data_version, rate and rated have no such check here.
     */
    public static boolean hasFilterJson() {
        return PrefStore.getInstance().contains(filterJson);
    }

    public static boolean hasFrameJson() {
        return PrefStore.getInstance().contains(frameJson);
    }

    public static boolean hasOverlayJson() {
        return PrefStore.getInstance().contains(overlayJson);
    }

    public static boolean hasStickerJson() {
        return PrefStore.getInstance().contains(stickerJson);
    }

    public static String getBackgroundJson() {
        return PrefStore.getInstance().get(backgroundJson, String.class);
    }

    /**
     * The Integer returned by PrefStore is unboxed to int, so a null result would throw
     * NullPointerException.
     */
    public static int getDataVersion() {
        return PrefStore.getInstance().get(dataVersion, Integer.class);
    }

    public static String getFilterJson() {
        return PrefStore.getInstance().get(filterJson, String.class);
    }

    public static String getFrameJson() {
        return PrefStore.getInstance().get(frameJson, String.class);
    }

    public static String getOverlayJson() {
        return PrefStore.getInstance().get(overlayJson, String.class);
    }

    public static int getRate() {
        return PrefStore.getInstance().get(rate, Integer.class);
    }

    /**
     * Unboxed from Boolean, so a null result would throw NullPointerException just as with the int
     * getters.
     */
    public static boolean isRated() {
        return PrefStore.getInstance().get(rated, Boolean.class);
    }

    public static String getStickerJson() {
        return PrefStore.getInstance().get(stickerJson, String.class);
    }

    public static void setBackgroundJson(String json) {
        PrefStore.getInstance().put(backgroundJson, json);
    }

    /**
     * The parameter shadows the key constant of the same name, so the key is reached through
     * AppPrefs explicitly; setRate and setRated do the same.
     */
    public static void setDataVersion(int dataVersion) {
        PrefStore.getInstance().put(AppPrefs.dataVersion, dataVersion);
    }

    public static void setFilterJson(String json) {
        PrefStore.getInstance().put(filterJson, json);
    }

    public static void setFrameJson(String json) {
        PrefStore.getInstance().put(frameJson, json);
    }

    public static void setOverlayJson(String json) {
        PrefStore.getInstance().put(overlayJson, json);
    }

    public static void setRate(int rate) {
        PrefStore.getInstance().put(AppPrefs.rate, rate);
    }

    public static void setRated(boolean rated) {
        PrefStore.getInstance().put(AppPrefs.rated, rated);
    }

    public static void setStickerJson(String json) {
        PrefStore.getInstance().put(stickerJson, json);
    }
}
