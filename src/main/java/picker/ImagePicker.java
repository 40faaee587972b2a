package picker;

import android.net.Uri;

/**
 * Picker of an image to add to the editor.
 */
public class ImagePicker {

    /**
     * Host of the picker: gets the picked image, and a call when the picker is closed without one.
     */
    public interface EditorCallback {
        void onImagePicked(Uri uri);

        void onPickerClosed();
    }
}
