/*
 * Supplies layout data for placing one to nine items: buildLayoutPositions returns relative centre
 * points and getItemSize returns a single pixel size from screenSize.x. Both take the same item
 * count, so a caller uses one count for both to get matching positions and sizes.
 */
package app.content;

import android.content.Context;
import android.graphics.Point;
import android.util.Pair;

import app.editor2.BitmapHelper;

import java.util.ArrayList;
import java.util.List;

public class PuzzleLayouts {
    /**
     * Coordinates are fractions between 0.2 and 0.8. For 4 items they form a 2x2 grid at x
     * 0.25/0.75 and y 0.3/0.7, and 5 adds a centre point at 0.5/0.5. Counts outside 1 to 9 match
     * no case and return an empty list.
     */
    public static List<Pair<Float, Float>> buildLayoutPositions(int numberOfItems) {
        List<Pair<Float,Float>> list = new ArrayList<>();
        switch (numberOfItems) {
            case 1:
                list.add(new Pair<>(0.5f,0.5f));
                break;
            case 2:
                list.add(new Pair<>(0.4f,0.3f));
                list.add(new Pair<>(0.6f,0.7f));
                break;
            case 3:
                list.add(new Pair<>(0.25f,0.25f));
                list.add(new Pair<>(0.5f,0.5f));
                list.add(new Pair<>(0.75f,0.75f));
                break;
            case 4:
                list.add(new Pair<>(0.25f,0.3f));
                list.add(new Pair<>(0.25f,0.7f));
                list.add(new Pair<>(0.75f,0.3f));
                list.add(new Pair<>(0.75f,0.7f));
                break;
            case 5:
                list.add(new Pair<>(0.25f,0.3f));
                list.add(new Pair<>(0.25f,0.7f));
                list.add(new Pair<>(0.75f,0.3f));
                list.add(new Pair<>(0.75f,0.7f));
                list.add(new Pair<>(0.5f,0.5f));
                break;
            case 6:
                list.add(new Pair<>(0.25f,0.2f));
                list.add(new Pair<>(0.25f,0.5f));
                list.add(new Pair<>(0.25f,0.8f));
                list.add(new Pair<>(0.75f,0.2f));
                list.add(new Pair<>(0.75f,0.5f));
                list.add(new Pair<>(0.75f,0.8f));
                break;
            // Two full rows of three at y 0.2 and 0.5, then one centred item at y 0.8, giving
            // seven points.
            case 7:
                list.add(new Pair<>(0.2f,0.2f));
                list.add(new Pair<>(0.5f,0.2f));
                list.add(new Pair<>(0.8f,0.2f));

                list.add(new Pair<>(0.2f,0.5f));
                list.add(new Pair<>(0.5f,0.5f));
                list.add(new Pair<>(0.8f,0.5f));

                list.add(new Pair<>(0.5f,0.8f));
                break;
            case 8:
                list.add(new Pair<>(0.2f,0.2f));
                list.add(new Pair<>(0.5f,0.2f));
                list.add(new Pair<>(0.8f,0.2f));

                list.add(new Pair<>(0.2f,0.5f));
                list.add(new Pair<>(0.5f,0.5f));
                list.add(new Pair<>(0.8f,0.5f));

                // The last row holds two items at 0.33 and 0.67, splitting the width into thirds.
                list.add(new Pair<>(0.33f,0.8f));
                list.add(new Pair<>(0.67f,0.8f));

                break;
            case 9:
                list.add(new Pair<>(0.2f,0.2f));
                list.add(new Pair<>(0.5f,0.2f));
                list.add(new Pair<>(0.8f,0.2f));

                list.add(new Pair<>(0.2f,0.5f));
                list.add(new Pair<>(0.5f,0.5f));
                list.add(new Pair<>(0.8f,0.5f));

                list.add(new Pair<>(0.2f,0.8f));
                list.add(new Pair<>(0.5f,0.8f));
                list.add(new Pair<>(0.8f,0.8f));
                break;
        }
        return list;
    }

    /**
     * Integer arithmetic on screenSize.x: for 1080 it gives 720 for 1 item, 540 for 2, 360 for 3
     * to 6 and 270 for 7 or more. Case 1 divides before multiplying, so 1000 gives 333*2 = 666.
     * Any count not listed, including 0 or negatives, falls to the default of x/4.
     */
    public static int getItemSize(Context context, int numberOfItems) {
        Point screenSize = BitmapHelper.getInstance(context).getScreenSize();
        switch (numberOfItems) {
            case 1:
                return screenSize.x/3*2;
            case 2:
                return screenSize.x/2;
            case 3:
            case 4:
            case 5:
            case 6:
                return screenSize.x/3;
            case 7:
            case 8:
            case 9:
                return  screenSize.x/4;
            default:
                return  screenSize.x/4;
        }
    }
}
