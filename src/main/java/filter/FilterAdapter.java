/*
 * Holds the filter items and the highlighted position. FilterFragment fills it with setItems and
 * updates single thumbnails with setItemBitmap as lookup pictures are downloaded.
 */
package filter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.adapter.filters.FilterItem;

import java.util.ArrayList;
import java.util.List;

import app.ui.panel.PanelItemHolder;

/**
 * Filter thumbnails with their names; the tapped one is highlighted and reported to the listener.
 */
public class FilterAdapter extends RecyclerView.Adapter<PanelItemHolder> {

    public FilterAdapterListener listener;
    public List<FilterItem> items = new ArrayList<>();
    /**
     * -1 while no filter is highlighted; it keeps a position, not an item, so setItems does not
     * move it when the list changes.
     */
    public int selectedPosition = -1;

    public FilterAdapter(FilterAdapterListener listener) {
        this.listener = listener;
    }

    public void setItems(List<FilterItem> items) {
        // The given list is used as is, not copied, and every row is rebound.
        this.items = items;
        notifyDataSetChanged();
    }

    public FilterItem getItem(int position) {
        return items.get(position);
    }

    public void setItemBitmap(int position, Bitmap bitmap) {
        items.get(position).setBitmap(bitmap);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public PanelItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return PanelItemHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull PanelItemHolder holder, int position) {
        FilterItem item = items.get(position);
        holder.image.setImageBitmap(item.getBitmap());
        holder.title.setText(item.getName());
        holder.itemView.setSelected(position == selectedPosition);
        // The position is read at tap time, as the holder may have moved since binding; the tapped
        // view is also passed to the listener.
        holder.itemView.setOnClickListener(v -> onItemClicked(holder.getAdapterPosition(), v));
    }

    private void onItemClicked(int position, View view) {
        if (position == RecyclerView.NO_POSITION) return;
        int previous = selectedPosition;
        selectedPosition = position;
        // Both rows are rebound to move the highlight; for example, with 2 selected, tapping 4
        // rebinds 2 and 4, and tapping 4 again rebinds 4 twice.
        if (previous >= 0) notifyItemChanged(previous);
        notifyItemChanged(position);
        if (listener != null) listener.onFilterClicked(this, items.get(position), position, view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
