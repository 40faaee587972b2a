/*
 * Builds a fixed palette of hex color strings for callers that need a choice of colors. The one
 * method creates a new list on each call and fills it in a set order: one single entry, then
 * sixteen groups of four, then one final single entry, for 66 entries in all.
 */
package app.content;

import java.util.ArrayList;
import java.util.List;

public class ColorPalette {
    /**
     * Each call returns a fresh ArrayList, so a caller may add, remove or reorder entries without
     * changing what later calls return. Because the order never changes, an index stays valid
     * across calls: 0 is the first entry and 65 the last.
     */
    public static List<String> getColors(){
        List<String> colors = new ArrayList<>();
        colors.add("#FFFFFF");

        // Each blank-line-separated block is a group of four; the first group takes indices 1 to
        // 4, the second 5 to 8, and so on up to 61 to 64.
        colors.add("#FF8A80");
        colors.add("#FF5252");
        colors.add("#FF1744");
        colors.add("#D50000");

        colors.add("#FF80AB");
        colors.add("#FF4081");
        colors.add("#F50057");
        colors.add("#C51162");

        colors.add("#EA80FC");
        colors.add("#E040FB");
        colors.add("#D500F9");
        colors.add("#AA00FF");

        colors.add("#B388FF");
        colors.add("#7C4DFF");
        colors.add("#651FFF");
        colors.add("#6200EA");

        colors.add("#8C9EFF");
        colors.add("#536DFE");
        colors.add("#3D5AFE");
        colors.add("#304FFE");

        colors.add("#82B1FF");
        colors.add("#448AFF");
        colors.add("#2979FF");
        colors.add("#2962FF");

        colors.add("#80D8FF");
        colors.add("#40C4FF");
        colors.add("#00B0FF");
        colors.add("#0091EA");

        colors.add("#84FFFF");
        colors.add("#18FFFF");
        colors.add("#00E5FF");
        colors.add("#00B8D4");

        colors.add("#A7FFEB");
        colors.add("#64FFDA");
        colors.add("#1DE9B6");
        colors.add("#00BFA5");

        colors.add("#B9F6CA");
        colors.add("#69F0AE");
        colors.add("#00E676");
        colors.add("#00C853");

        colors.add("#CCFF90");
        colors.add("#B2FF59");
        colors.add("#76FF03");
        colors.add("#64DD17");

        colors.add("#F4FF81");
        colors.add("#EEFF41");
        colors.add("#C6FF00");
        colors.add("#AEEA00");

        colors.add("#FFFF8D");
        colors.add("#FFFF00");
        colors.add("#FFEA00");
        colors.add("#FFD600");

        colors.add("#FFE57F");
        colors.add("#FFD740");
        colors.add("#FFC400");
        colors.add("#FFAB00");

        colors.add("#FFD180");
        colors.add("#FFAB40");
        colors.add("#FF9100");
        colors.add("#FF6D00");

        colors.add("#FF9E80");
        colors.add("#FF6E40");
        colors.add("#FF3D00");
        colors.add("#DD2C00");

        // Added last, so it sits at index 65, after the 64 grouped entries and the first entry.
        colors.add("#000000");

        return colors;
    }
}
