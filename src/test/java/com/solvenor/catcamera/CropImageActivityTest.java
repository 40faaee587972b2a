/*
 * Opens CropImageActivity on a fake 300x200 photo through the "image_path" extra and checks its
 * controls and results. The tests cover choosing a ratio, toggling the oval and rectangle shapes,
 * the result of Done and the cancel from Back. open() waits until the window accepts touches
 * before any click, and results are read from the Robolectric shadow of the finished activity.
 */
package com.solvenor.catcamera;

import static com.telretor.ghostphoto.FakeDevice.idleUntil;
import static com.telretor.ghostphoto.FakeDevice.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telretor.ghostphoto.FakeDevice;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {

    /**
     * Builds the start intent with the photo path and waits until FLAG_NOT_TOUCHABLE is cleared
     * from the window. Clicks are made only after that.
     */
    private static CropImageActivity open(File photo) throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class).putExtra("image_path", photo.getPath());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, start).setup().get();
        idleUntil(() -> (crop.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
        return crop;
    }

    @Test
    public void squareRatioCropsTheMiddleAndDoneReturnsTheFile() throws Exception {
        CropImageActivity crop = open(FakeDevice.addPhoto("Camera", "wide.png", 300, 200, 1));
        RecyclerView ratios = crop.findViewById(R.id.recycler_ratio);
        // Ratio item 1 is the square ratio named in the test. The final 200x200 file is the
        // largest square that fits in 300x200.
        item(ratios, 1).performClick();
        TextView oval = crop.findViewById(R.id.tv_oval);
        oval.performClick();
        // The chosen shape label turns color_selected; choosing rectangle turns the oval label
        // back to white.
        assertEquals(ContextCompat.getColor(crop, R.color.color_selected), oval.getCurrentTextColor());
        crop.findViewById(R.id.tv_rectangle).performClick();
        assertEquals(ContextCompat.getColor(crop, android.R.color.white), oval.getCurrentTextColor());

        crop.findViewById(R.id.img_done).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the bounds are decoded, from the path the activity returned under "crop_file_path".
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("crop_file_path"), size);
        assertEquals(200, size.outWidth);
        assertEquals(200, size.outHeight);
    }

    @Test
    public void backCancels() throws Exception {
        CropImageActivity crop = open(FakeDevice.addPhoto("Camera", "wide.png", 300, 200, 1));
        crop.findViewById(R.id.img_back).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        // Back finishes with RESULT_CANCELED and sets no result intent at all.
        assertNull(shadowOf(crop).getResultIntent());
    }
}
