/*
 * Shows a ProgressBar in a dialog with a transparent window until stop is called; start shows the
 * dialog and stop dismisses it.
 */
package com.lanbenix.adsmodule;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * A modal spinner over the screen while an interstitial is about to show.
 */
public class LoadingIndicator {
    private final Dialog dialog;

    public LoadingIndicator(Context context) {
        dialog = new Dialog(context);
        // The back key and outside taps do not close the dialog; only stop does.
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(context));
        // The window can be null, so the transparent background is set only when there is one.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void start() {
        dialog.show();
    }

    public void stop() {
        dialog.dismiss();
    }
}
