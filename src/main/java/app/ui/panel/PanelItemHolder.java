/*
 * Holds the picture and caption views of one panel row, found once when the row is made so binding
 * doesn't search for them again.
 */
package app.ui.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.R;

/**
 * One item of the panels' lists (item_panel_thumb): a picture with a name under it.
 */
public class PanelItemHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    public TextView title;

    public PanelItemHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.ipt_image);
        title = itemView.findViewById(R.id.ipt_title);
    }

    public static PanelItemHolder create(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is passed
        // only for its layout params.
        return new PanelItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_panel_thumb, parent, false));
    }
}
