/*
 * Decodes, transforms, composites and saves Android bitmaps, using one stored application Context
 * for system services and the content resolver. The two decodeSampled methods first read only the
 * image bounds, then let calculateInSampleSize pick a power-of-two shrink factor, then decode for
 * real. rotate90 and flip add their step to the caller's Matrix, so steps build up across calls
 * that share one matrix. Results leave through a fixed external-storage file or the MediaStore.
 */
package app.editor2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapHelper {

    /**
     * Created lazily by getInstance and shared from then on.
     */
    public static BitmapHelper instance;
    public Context appContext;

    public BitmapHelper(Context context) {
        // Keeping the application context rather than the given one stops the shared static
        // instance from holding on to an Activity.
        appContext = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later contexts are ignored once the instance exists.
     */
    public static BitmapHelper getInstance(Context context) {
        if(instance == null) {
            instance = new BitmapHelper(context);
        }
        return instance;
    }

    public Bitmap decodeSampledFile(String imagePath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass fills outWidth and outHeight without allocating pixels, which
        // calculateInSampleSize needs before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        options.inSampleSize = calculateInSampleSize(options,reqWidth,reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath,options);
    }

    public Bitmap decodeSampledResource(Resources resources, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources,resId,options);

        options.inSampleSize = calculateInSampleSize(options,reqWidth,reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources,resId,options);
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions at least the requested
     * size. Example: a 4000x3000 image with 1000x1000 requested gives halves 2000 and 1500; at 1
     * both pass, so the factor becomes 2; 1500/2=750 fails, so 2 is returned and the decode is
     * 2000x1500. If either half is already below its request, the factor stays 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public Point getScreenSize() {
        Point size = new Point();
        WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * The matrix is changed in place, so passing the same one again adds another 90 degrees on top
     * of earlier rotations and flips.
     */
    public Bitmap rotate90(Bitmap selectedBitmap, Matrix matrix) {
        matrix.postRotate(90);
        return Bitmap.createBitmap(selectedBitmap,0,0,selectedBitmap.getWidth(),selectedBitmap.getHeight(),matrix,true);
    }

    public Bitmap flip(Bitmap selectedBitmap, boolean isHorizontal, Matrix matrix) {
        // True negates y, mirroring the picture as shown (after the matrix's rotations) top to
        // bottom; false mirrors it left to right. Either way the caller's matrix is changed.
        if(isHorizontal) {
            matrix.postScale(1.0f,-1.0f);
        }
        else matrix.postScale(-1.0f,1.0f);
        return Bitmap.createBitmap(selectedBitmap,0,0,selectedBitmap.getWidth(),selectedBitmap.getHeight(),matrix,true);
    }

    /**
     * The output has the bottom bitmap's size and config. The top is scaled, keeping its aspect,
     * to the bottom's width when the bottom is square or landscape, otherwise to its height, then
     * centred. Example: bottom 1200x800 and top 400x400 give a 1200x1200 top, dx 0 and dy -200, so
     * 200 rows above and below fall off the canvas.
     */
    public Bitmap overlayCentered(Bitmap bottomBitmap, Bitmap topBitmap) {
        Bitmap bmOverlay = Bitmap.createBitmap(bottomBitmap.getWidth(), bottomBitmap.getHeight(), bottomBitmap.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        float bottomAspect = bottomBitmap.getWidth()*1.0f/bottomBitmap.getHeight(), topAspect = topBitmap.getWidth()*1.0f/topBitmap.getHeight();
        Bitmap rescaled;
        if(bottomAspect >= 1.0f)
            rescaled = Bitmap.createScaledBitmap(topBitmap, bottomBitmap.getWidth(), (int) (bottomBitmap.getWidth()/topAspect), false);
        else rescaled = Bitmap.createScaledBitmap(topBitmap, (int) (bottomBitmap.getHeight()*topAspect), bottomBitmap.getHeight(), false);
        int dx = (bottomBitmap.getWidth() - rescaled.getWidth())/2;
        int dy = (bottomBitmap.getHeight() - rescaled.getHeight()) / 2;
        // The bottom is drawn first so the rescaled top covers it.
        canvas.drawBitmap(bottomBitmap, new Matrix(), null);
        canvas.drawBitmap(rescaled, dx + 0f , dy + 0f , null);
        return bmOverlay;
    }

    public Bitmap extractThumbnail(Bitmap overlayBitmap) {
        int thumbSize = EditorConstants.thumbSize;
        // Scales and centre-crops to a square of thumbSize pixels per side.
        return ThumbnailUtils.extractThumbnail(overlayBitmap, thumbSize, thumbSize);
    }

    public Uri saveBitmapToTempFile(Bitmap tempBitmap) throws IOException {
        String root = Environment.getExternalStorageDirectory().toString();
        // The fixed name means each call overwrites the previous temp image.
        File file = new File(root,"tempImage.png");

        OutputStream outputStream = new FileOutputStream(file);
        tempBitmap.compress(Bitmap.CompressFormat.PNG,100,outputStream);

        outputStream.flush();
        outputStream.close();
        return Uri.fromFile(file);
    }

    // Scales to roughly pixelCount pixels, keeping the aspect ratio
    public Bitmap scaleToPixelCount(Bitmap matchBitmap, int pixelCount) {
        final int w = matchBitmap.getWidth();
        final int h = matchBitmap.getHeight();
        final float wh = w*h;

        // The side lengths scale by the square root of the area ratio. Example: 2000x1000 with
        // pixelCount 500000 gives scale sqrt(0.25)=0.5 and 1000x500; the int casts round down.
        final double scale = Math.sqrt(pixelCount*1.0f/wh);
        return Bitmap.createScaledBitmap(matchBitmap,(int) (w*scale),(int) (h*scale),false);
    }

    public Uri insertBitmapToMediaStore(Bitmap outputBitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        outputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage compresses and stores the bitmap itself under the title tmpBitmap, returning
        // a content URI string.
        String path = MediaStore.Images.Media.insertImage(appContext.getContentResolver(),
                outputBitmap,"tmpBitmap",null);
        // A failed insert gives no path, and then no URI.
        return path == null ? null : Uri.parse(path);
    }

    public Bitmap loadBitmap(Uri imageUri) throws IOException {
       // Loads at full size through the content resolver, with no sampling as in the decodeSampled
       // methods.
       return MediaStore.Images.Media.getBitmap(appContext.getContentResolver(),imageUri);
    }
}
