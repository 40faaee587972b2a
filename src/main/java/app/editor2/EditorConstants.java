/*
 * Shared constants for the editor: five consecutive codes from 1000 to 1004, string keys, a
 * 128-pixel thumbnail side read by BitmapHelper.extractThumbnail, and a folder name.
 */
package app.editor2;

public class EditorConstants {

    public static final int requestCodeFirst = 1000;
    public static final int requestCodeSecond = 1001;
    public static final int requestCodeThird = 1002;
    public static final int requestCodeFourth = 1003;
    public static final int requestCodeFifth = 1004;


    public static final String positionKey = "position_key";
    public static final String listImageKey = "list_image";


    public static final String imagePathKey = "image_path";
    public static final float unitScale = 1.0f;
    public static final String appDirectoryName = "GhostPhoto";
    public static final String effectBitmapKey = "key_effect_bitmap";
    public static final String effectedBitmapKey = "key_effected_bitmap";


    //    Cropper constants
    public static final String cropBitmapKey = "key_crop_bitmap";
    public static final String croppedBitmapKey = "key_cropped_bitmap";

    /**
     * 1,200,000 milliseconds is twenty minutes.
     */
    public static final int durationMillis = 1200000;


    public static final int thumbSize = 128;
    public static final String frameKey = "frame_key";
}
