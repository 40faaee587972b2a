/*
 * Turns JSON text stored in AppPrefs into lists of sticker categories and frame types. Both
 * methods expect a two-level object: each top-level key names a group, and each value is an object
 * whose member values are deserialized one by one with Gson. The inner keys are discarded. Groups
 * come out in the order Gson's JsonObject keeps, which is the order in the text.
 */
package app.content;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvenor.pastephoto.models.StickerCategory;
import com.solvenor.pastephoto.models.StickerIcon;
import com.solvenor.catcamera.frame.models.Frame;
import com.solvenor.catcamera.frame.models.FrameType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContentParser {
    public static final String TAG = "f";

    /**
     * Null or empty stored text yields an empty list rather than null. For example,
     * {"Hats":{"a":{...},"b":{...}}} gives one category named Hats holding two StickerIcon
     * objects.
     */
    public static List<StickerCategory> getStickerCategories() {
        Gson gSon = new Gson();
        List<StickerCategory> stickerCategories = new ArrayList<>();
        if (!TextUtils.isEmpty(AppPrefs.getStickerJson())) {
            JsonObject stickerTypeMap = gSon.fromJson(AppPrefs.getStickerJson(), JsonObject.class);
            for (Map.Entry<String, JsonElement> typeEntry :
                    stickerTypeMap.entrySet()) {
                StickerCategory category = new StickerCategory();
                category.setName(typeEntry.getKey());
                // getAsJsonObject throws if a category value is not a JSON object, so one
                // malformed category makes the whole call fail.
                Set<Map.Entry<String, JsonElement>> stickerMapEntries = typeEntry.getValue().getAsJsonObject().entrySet();
                List<StickerIcon> stickerIcons = new ArrayList<>();
                for (Map.Entry<String, JsonElement> entry :
                        stickerMapEntries) {
                    // Each member value is mapped straight onto StickerIcon by field name; fields
                    // missing from the JSON keep their default values.
                    StickerIcon sticker = gSon.fromJson(entry.getValue(), StickerIcon.class);
                    stickerIcons.add(sticker);
                }
                category.setList(stickerIcons);
                stickerCategories.add(category);
            }
        }
        return stickerCategories;
    }

    /**
     * Works the same way as getStickerCategories, but reads the frame JSON and builds FrameType
     * groups of Frame objects.
     */
    public static List<FrameType> getFrameTypes() {
        Gson gSon = new Gson();
        List<FrameType> frameTypes = new ArrayList<>();
        if (!TextUtils.isEmpty(AppPrefs.getFrameJson())) {
            JsonObject frameTypeMap = gSon.fromJson(AppPrefs.getFrameJson(), JsonObject.class);
            for (Map.Entry<String, JsonElement> typeEntry :
                    frameTypeMap.entrySet()) {
                FrameType frameType = new FrameType();
                frameType.setName(typeEntry.getKey());
                // As with stickers, a non-object value here throws and ends the whole parse.
                Set<Map.Entry<String, JsonElement>> framesMapEntries = typeEntry.getValue().getAsJsonObject().entrySet();
                List<Frame> frameList = new ArrayList<>();
                for (Map.Entry<String, JsonElement> entry :
                        framesMapEntries) {
                    Frame frame = gSon.fromJson(entry.getValue(), Frame.class);
                    frameList.add(frame);
                }
                frameType.setList(frameList);
                frameTypes.add(frameType);
            }
        }
        return frameTypes;
    }
}
