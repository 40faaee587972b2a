package dialogs;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.solvenor.catcamera.R;

/**
 * Download progress: the thumbnail of the item being fetched and a percent bar. The dialog cannot
 * be cancelled by the user; hide and reset close it.
 */
public class LoadingDialog {

    public Activity activity;
    public AlertDialog dialog;
    public ImageView thumbnailView;
    public ProgressBar progressBar;
    public TextView progressText;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null);
        thumbnailView = view.findViewById(R.id.dl_image_thumbnail);
        progressBar = view.findViewById(R.id.dl_progress);
        progressText = view.findViewById(R.id.dl_tv_progress);
        dialog = new AlertDialog.Builder(activity).setView(view).setCancelable(false).create();
    }

    public void show() {
        if (!activity.isFinishing()) dialog.show();
    }

    public void hide() {
        dialog.dismiss();
    }

    /**
     * Back to an empty bar, then closed; used when a download fails.
     */
    public void reset() {
        setProgress(0);
        dialog.dismiss();
    }

    /**
     * The bar runs without a value until the first progress arrives.
     */
    public void startAnimation() {
        progressBar.setIndeterminate(true);
        progressText.setText("");
    }

    public void setThumbnail(String url) {
        if (!activity.isDestroyed()) Glide.with(activity).load(url).into(thumbnailView);
    }

    public void setProgress(int progress) {
        progressBar.setIndeterminate(false);
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }
}
