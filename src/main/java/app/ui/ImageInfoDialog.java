/*
 * An AlertDialog with an OK button that closes it. setPath fills its message from the file on disk
 * and from the image header.
 */
package app.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.format.Formatter;

import androidx.appcompat.app.AlertDialog;

import com.solvenor.catcamera.R;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * The details of one photo file: name, size, resolution, date and path.
 */
public class ImageInfoDialog extends AlertDialog {

    public ImageInfoDialog(Context context) {
        super(context);
        setTitle(R.string.photo_info);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> dismiss());
    }

    public void setPath(String path) {
        File file = new File(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only the header is read, so width and height come back without
        // the pixels being loaded into memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The six values go to photo_info_details in this order: name, short size, width, height,
        // local date and time, full path. File.length and lastModified return 0 for a missing
        // file.
        setMessage(getContext().getString(R.string.photo_info_details, file.getName(),
                Formatter.formatShortFileSize(getContext(), file.length()), options.outWidth, options.outHeight,
                DateFormat.getDateTimeInstance().format(new Date(file.lastModified())), path));
    }
}
