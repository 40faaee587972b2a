/*
 * Keeps the items of a thumbnail RecyclerView in its own list, which setItemList refills. Drawing
 * an item and handling a tap are handed to the subclass by position. Each holder gets one click
 * listener when it is created, and that listener reads the holder's current position on every tap,
 * so recycled holders need no new listener.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.pastephoto.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of square thumbnails, one item_paste_thumb each. Subclasses say how an item is drawn and
 * what a tap on it does.
 */
public abstract class ThumbAdapter<T> extends RecyclerView.Adapter<ThumbAdapter.ThumbHolder> {
    public final Context context;
    public final List<T> items = new ArrayList<>();

    public ThumbAdapter(Context context) {
        this.context = context;
    }

    public final void setItemList(List<T> list) {
        // The list is cleared and then refilled with the given elements, so later changes to the
        // caller's list don't reach the RecyclerView. The argument must not be null.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public abstract void bind(ImageView image, T item);

    public abstract void onItemClick(int position);

    @NonNull
    @Override
    public ThumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ThumbHolder holder = new ThumbHolder(LayoutInflater.from(context).inflate(R.layout.item_paste_thumb, parent, false));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time because rows may have moved since binding.
            // NO_POSITION means the holder is leaving or the data has just changed, and such taps
            // are ignored.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onItemClick(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbHolder holder, int position) {
        bind(holder.image, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ThumbHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public ThumbHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_thumb);
        }
    }
}
