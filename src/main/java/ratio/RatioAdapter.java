/*
 * Labels come from the fixed RATIOS table, and selected holds the one index drawn in the selected
 * color; every other row is white. A tap inside a holder moves selected, rebinds the old and new
 * rows so only the new one is highlighted, and then tells the listener. The listener can read the
 * chosen width and height back with getRatio.
 */
package ratio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.R;

/**
 * The crop screen's ratio strip. Position 0 is the free ratio; the tapped entry is highlighted
 * and reported to the listener.
 */
public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.RatioHolder> {
    /**
     * Free carries 0 by 0, so it does not describe a usable fraction. Every other entry is a width
     * to height pair.
     */
    public static final CropRatio[] RATIOS = {
            new CropRatio("Free", 0, 0), new CropRatio("1:1", 1, 1), new CropRatio("3:4", 3, 4),
            new CropRatio("4:3", 4, 3), new CropRatio("9:16", 9, 16), new CropRatio("16:9", 16, 9),
    };

    public OnRatioSelectedListener listener;
    /**
     * Starts at 0, so the free entry is highlighted before any tap.
     */
    public int selected = 0;

    public RatioAdapter(OnRatioSelectedListener listener) {
        this.listener = listener;
    }

    public CropRatio getRatio(int position) {
        // There is no bounds check, so a position outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException.
        return RATIOS[position];
    }

    @NonNull
    @Override
    public RatioHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RatioHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ratio, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RatioHolder holder, int position) {
        holder.tvRatio.setText(RATIOS[position].label);
        holder.tvRatio.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                position == selected ? R.color.color_selected : android.R.color.white));
    }

    @Override
    public int getItemCount() {
        return RATIOS.length;
    }

    public class RatioHolder extends RecyclerView.ViewHolder {
        public TextView tvRatio;

        public RatioHolder(View itemView) {
            super(itemView);
            tvRatio = itemView.findViewById(R.id.tv_ratio);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // The old row is notified before selected changes so that it rebinds in white. For
                // example, tapping row 3 while row 1 is selected redraws both rows.
                notifyItemChanged(selected);
                selected = position;
                notifyItemChanged(selected);
                listener.onRatioSelected(position);
            });
        }
    }
}
