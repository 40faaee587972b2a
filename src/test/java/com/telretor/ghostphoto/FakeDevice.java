package com.telretor.ghostphoto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Test helper: a device with apps to share to and a photo index. The photo index ("media" authority) as a list of rows, answering the
 * "column = ?" selections and "column [DESC]" orders the app asks; a delete by id also deletes
 * the file, as the system's does.
 */
public class FakeDevice extends ContentProvider {
    private static final String[] COLUMNS = {Media._ID, Media.DISPLAY_NAME, Media.DATA, Media.BUCKET_DISPLAY_NAME, Media.DATE_ADDED};
    public static final List<Object[]> rows = new ArrayList<>();

    /**
     * Empties the photo index; shared storage holds both the public Pictures and the app's files
     * (FileProvider keeps the roots it found, which were the last test's folders).
     */
    public static void install() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        rows.clear();
        Robolectric.setupContentProvider(FakeDevice.class, "media");
    }

    /** Writes a width x height photo into Pictures/album and indexes it; returns its file. */
    public static File addPhoto(String album, String name, int width, int height, long dateAdded) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), album);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        rows.add(new Object[]{(long) rows.size() + 1, name, file.getAbsolutePath(), album, dateAdded});
        return file;
    }

    /** Installs an app whose activity takes ACTION_SEND of images; its package is packageName. */
    public static void installShareApp(String packageName) throws Exception {
        ComponentName app = new ComponentName(packageName, packageName + ".Send");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(app);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("image/*");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(app, send);
    }

    /** The intent a chooser started by the activity offers. */
    public static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Runs the main looper until the condition holds (background loads post back to it). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The item view at an adapter position, after laying the list out on a tall screen. */
    public static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] columns = projection == null ? COLUMNS : projection;
        List<Object[]> found = new ArrayList<>();
        for (Object[] row : rows) {
            if (selection == null || String.valueOf(row[column(selection.split(" ")[0])]).equals(args[0])) {
                found.add(row);
            }
        }
        if (sortOrder != null) {
            int sortColumn = column(sortOrder.split(" ")[0]);
            Comparator<Object[]> order = Comparator.comparingLong(row -> (Long) row[sortColumn]);
            found.sort(sortOrder.endsWith("DESC") ? order.reversed() : order);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row[column(columns[i])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static int column(String name) {
        for (int i = 0; i < COLUMNS.length; i++) {
            if (COLUMNS[i].equals(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException(name);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        long id = Long.parseLong(uri.getLastPathSegment());
        for (Object[] row : rows) {
            if ((Long) row[0] == id) {
                rows.remove(row);
                new File((String) row[2]).delete();
                return 1;
            }
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
