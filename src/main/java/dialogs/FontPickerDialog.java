package dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.util.List;

/**
 * Dialog builder listing fonts, each name written in its own typeface. The choice is kept until
 * the dialog's buttons read it through getSelectedTypeface.
 */
public class FontPickerDialog extends AlertDialog.Builder {

    public interface FontSelectListener {
        void onTypefaceSelected(Typeface typeface);
    }

    public List<Typeface> typefaces;
    public Typeface selectedTypeface;
    public FontSelectListener listener;

    public FontPickerDialog(Context context) {
        super(context);
    }

    /**
     * Names and typefaces are parallel lists: index i of one belongs to index i of the other.
     */
    public FontPickerDialog setFonts(List<String> names, List<Typeface> typefaces) {
        this.typefaces = typefaces;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, names) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTypeface(FontPickerDialog.this.typefaces.get(position));
                return view;
            }
        };
        setSingleChoiceItems(adapter, -1, (d, which) -> onFontClicked(which));
        return this;
    }

    private void onFontClicked(int position) {
        selectedTypeface = typefaces.get(position);
        if (listener != null) listener.onTypefaceSelected(selectedTypeface);
    }

    public FontPickerDialog setOnFontSelectedListener(FontSelectListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Null until a font has been tapped.
     */
    public Typeface getSelectedTypeface() {
        return selectedTypeface;
    }
}
