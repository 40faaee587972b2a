/* Stand-in for the material-dialogs library: the button a dialog callback reports. */
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE
}
