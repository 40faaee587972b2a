/*
 * Measures images without decoding their pixels, maps a content Uri to a file path, and draws a
 * checkerboard bitmap. getImageSize reads only the bounds of an image, either from a Uri or from a
 * file in the asset folder "Background". For Uri images it calls getPathFromUri and then reads the
 * EXIF orientation, swapping width and height for quarter turns. createCheckerboard stands apart
 * and shares no state with the other methods.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
    public static final String tag = "b";

    /**
     * Returns the "_data" column of the first row the content resolver gives for the Uri. With no
     * cursor it falls back to uri.getPath(). Any exception, from the query or from reading the
     * column, returns uri.toString() instead. The cursor is closed by try-with-resources.
     */
    public static String getPathFromUri(Uri uri, Context context) {
        try (final Cursor query = context.getContentResolver().query(uri, null, null, null, null)) {
            if (query == null) {
                return uri.getPath();
            }
            query.moveToFirst();
            return query.getString(query.getColumnIndex("_data"));
        } catch (Exception e) {
            e.printStackTrace();
            return uri.toString();
        }
    }

    /**
     * Returns (width, height). If asset is null or empty, the image comes from uri; otherwise it
     * comes from assets "Background/<asset>" and uri is ignored. Both sizes start at 500, so an
     * IOException thrown before any decode gives (500, 500). A stream that BitmapFactory cannot
     * decode leaves the outWidth and outHeight values at -1.
     */
    public static Pair<Integer, Integer> getImageSize(Context context, Uri uri, String asset) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        int fallbackSize = 500;
        // With inJustDecodeBounds, decodeStream fills only outWidth and outHeight and allocates no
        // pixel memory.
        options.inJustDecodeBounds = true;
        int decodedWidth = fallbackSize;

        int decodedHeight = fallbackSize;
        try {
            if (asset == null ||TextUtils.isEmpty(asset)) {
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null, options);
                }

                decodedHeight = options.outHeight;
                decodedWidth = options.outWidth;
                String pathFromUri = getPathFromUri(uri, context);
                // A null path returns the decoded size without reading EXIF.
                if (pathFromUri == null) {
                    return new Pair<Integer, Integer>(decodedWidth, decodedHeight);
                }

                // The EXIF is read from the Uri's stream, since a content Uri may have no file path.
                final ExifInterface exif;
                // The Uri is opened a second time because the first stream was consumed by the
                // bounds decode.
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    exif = new ExifInterface(in);
                }
                // EXIF orientations 6 and 8 are rotated by 90 degrees, so width and height swap
                switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    // Example: a photo decoded as 4000x3000 with ROTATE_90 is returned as (3000,
                    // 4000).
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return new Pair<Integer, Integer>(decodedHeight, decodedWidth);
                    // A half turn keeps the axes, so the size stays as decoded.
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return new Pair<Integer, Integer>(decodedWidth, decodedHeight);
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return new Pair<Integer, Integer>(decodedHeight, decodedWidth);

                    // Any other orientation value, including the NORMAL default for a missing tag,
                    // returns the decoded size.
                    default:
                        return new Pair<Integer, Integer>(decodedWidth, decodedHeight);
                }

            }
            try (InputStream in = context.getAssets().open("Background/" + asset)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            decodedHeight = options.outHeight;
            decodedWidth = options.outWidth;
            return new Pair<Integer, Integer>(decodedWidth, decodedHeight);
        } catch (final IOException e) {
            e.printStackTrace();
            return new Pair<Integer, Integer>(decodedWidth, decodedHeight);
        }
    }

    /**
     * Paints a light gray background, then darker gridSize squares. Each inner pass covers a
     * 2*gridSize block and paints its top-left and bottom-right squares. Example: gridSize 10
     * paints squares at (0,0) and (10,10), then at (0,20) and (10,30), and so on. Squares that run
     * past the edge are clipped by the canvas. The result uses RGB_565, so it has no alpha.
     */
    public static Bitmap createCheckerboard(int width, int height, int gridSize) {


        Bitmap checkerBoard = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas checkerCanvas = new Canvas(checkerBoard);
        Paint rectColor = new Paint(Paint.DITHER_FLAG);

        int row = 0;
        int col;
        checkerCanvas.drawColor(Color.argb(0xFF, 0xF8, 0xF8, 0xF8));
        rectColor.setColor(Color.argb(0xFF, 0xD8, 0xD8, 0xD8));
        // row steps along x, bounded by the width, and col steps along y, bounded by the height.
        while(row < checkerBoard.getWidth())
        {
            col = 0;
            while (col < checkerBoard.getHeight())
            {
                checkerCanvas.drawRect(row, col, row + gridSize, col + gridSize, rectColor);
                checkerCanvas.drawRect(row + gridSize, col + gridSize, row + gridSize + gridSize, col + gridSize + gridSize, rectColor);
                col += gridSize + gridSize;
            }
            row += gridSize + gridSize;
        }
        return checkerBoard;
    }
}
