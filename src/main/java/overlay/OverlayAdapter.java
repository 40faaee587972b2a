/*
 * Glide loads each overlay's thumbnail into shared panel item holders, and one extra trailing item
 * shows the none icon and title. A tap goes through onItemClicked, which maps the holder's current
 * adapter position either to an overlay or to clearing. The listener is set after construction and
 * is optional; until it is set, taps are ignored.
 */
package overlay;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.frame.models.Overlay;

import java.util.List;

import app.ui.panel.PanelItemHolder;

/**
 * Overlay thumbnails, followed by a "none" item that takes the overlay off. The list is shared
 * with the caller, which fills it and calls notifyDataSetChanged; positions 0 to size-1 are the
 * overlays in list order.
 */
public class OverlayAdapter extends RecyclerView.Adapter<PanelItemHolder> {

    public interface OverlayAdapterListener {
        void onOverlaySelected(Overlay overlay);

        void onOverlayCleared();
    }

    public Activity activity;
    public List<Overlay> overlays;
    public OverlayAdapterListener listener;

    public OverlayAdapter(Activity activity, List<Overlay> overlays) {
        this.activity = activity;
        this.overlays = overlays;
    }

    public void setListener(OverlayAdapterListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public PanelItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return PanelItemHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull PanelItemHolder holder, int position) {
        // Position equal to the list size is the trailing none item. With an empty list it is the
        // only item, at position 0.
        if (position == overlays.size()) {
            holder.image.setImageResource(R.drawable.ic_none);
            holder.title.setText(R.string.title_none);
        } else {
            Overlay overlay = overlays.get(position);
            Glide.with(activity).load(overlay.getThumb()).into(holder.image);
            // The title is cleared because a reused holder may still show the none label.
            holder.title.setText("");
        }
        // The position is read when the tap happens, not when the item is bound, so rows that move
        // after binding still map to the right overlay.
        holder.itemView.setOnClickListener(v -> onItemClicked(holder.getAdapterPosition()));
    }

    private void onItemClicked(int position) {
        // RecyclerView gives NO_POSITION for a holder whose item was removed or not yet laid out
        // again.
        if (position == RecyclerView.NO_POSITION || listener == null) return;
        if (position == overlays.size()) listener.onOverlayCleared();
        else listener.onOverlaySelected(overlays.get(position));
    }

    @Override
    public int getItemCount() {
        // One more than the list, for the none item. For example, three overlays give four items,
        // and the none item is at position 3.
        return overlays.size() + 1;
    }
}
