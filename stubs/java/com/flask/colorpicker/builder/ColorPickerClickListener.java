/* Replacement for the colour picker's OK listener (not served by any registry here): gets the chosen
 * colour and all colours the dialog held (here only the chosen one). */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
