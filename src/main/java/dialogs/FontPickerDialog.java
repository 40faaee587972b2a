package dialogs;

import android.content.Context;
import android.graphics.Typeface;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

/**
 * Lists font names to pick one from; the typeface of the checked name is told to the listener at
 * once and read with getSelectedTypeface when the dialog's button is pressed.
 */
public class FontPickerDialog extends AlertDialog.Builder {
    public Typeface selectedTypeface;
    public FontSelectListener listener;

    public FontPickerDialog(Context context) {
        super(context);
    }

    public FontPickerDialog setFonts(List<String> names, List<Typeface> typefaces) {
        setSingleChoiceItems(names.toArray(new CharSequence[0]), -1, (dialog, which) -> {
            selectedTypeface = typefaces.get(which);
            if (listener != null) {
                listener.onTypefaceSelected(selectedTypeface);
            }
        });
        return this;
    }

    public FontPickerDialog setOnFontSelectedListener(FontSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public Typeface getSelectedTypeface() {
        return selectedTypeface;
    }

    public interface FontSelectListener {
        void onTypefaceSelected(Typeface typeface);
    }
}
