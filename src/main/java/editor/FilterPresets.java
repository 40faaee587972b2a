package editor;

/**
 * Built-in filters of the filter panel. filterNames and filterConfigs are parallel: each built-in
 * item is made of its name and the filter config its icon (thumbnail) and the photo are rendered
 * with. An empty config is the unfiltered photo.
 */
public class FilterPresets {

    public static final String[] filterNames = {"Original", "Vivid", "Mono", "Bright", "Contrast"};

    public static final String[] filterConfigs = {
            "",
            "@adjust saturation 1.5",
            "@adjust saturation 0",
            "@adjust brightness 0.25",
            "@adjust contrast 1.5"
    };
}
