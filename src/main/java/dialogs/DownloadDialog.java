/*
 * Wraps a dialog layout with a thumbnail, a bar and percent text; startLoading, updateProgress and
 * finishLoading move the bar, and finishLoading also closes the dialog.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvenor.pastephoto.R;

/**
 * Shows the thumbnail of the item being downloaded and the download's progress in percent.
 */
public class DownloadDialog extends Dialog {
    public final ImageView thumbnail;
    public final ProgressBar progressBar;
    public final TextView progressText;

    public DownloadDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_download);
        // Back and outside taps cannot close it; only finishLoading or closeDialog do.
        setCancelable(false);
        thumbnail = findViewById(R.id.img_download_thumb);
        progressBar = findViewById(R.id.pb_download);
        progressText = findViewById(R.id.tv_download_progress);
    }

    public void setThumbnail(String url) {
        Glide.with(getContext()).load(url).into(thumbnail);
    }

    public void startLoading() {
        updateProgress(0);
    }

    public void updateProgress(int percent) {
        progressBar.setProgress(percent);
        // The percent is formatted into the download_progress string; for example, 45 sets the bar
        // to 45 and puts 45 into the text.
        progressText.setText(getContext().getString(R.string.download_progress, percent));
    }

    /**
     * The download is done: the dialog shows 100% and closes.
     */
    public void finishLoading() {
        updateProgress(100);
        closeDialog();
    }

    public void closeDialog() {
        // The check makes a second close, or a close before show, do nothing.
        if (isShowing()) {
            dismiss();
        }
    }
}
