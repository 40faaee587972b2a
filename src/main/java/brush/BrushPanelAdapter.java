/*
 * Lists three brush types as rows, each showing the brush icon at that type's opacity and its
 * name. A tap stores the type as its position plus one and redraws every row, so only that row
 * shows as selected; it then passes the type's alpha to the listener. BRUSH_ALPHAS and BRUSH_NAMES
 * are read by the same index and must stay the same length, and the row count follows
 * BRUSH_ALPHAS.
 */
package brush;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.R;

import app.ui.panel.PanelItemHolder;

/**
 * Brush types of the brush panel, from a solid pen to a faint highlighter; each carries the
 * opacity (0 to 255) it paints with.
 */
public class BrushPanelAdapter extends RecyclerView.Adapter<PanelItemHolder> {

    public interface BrushSelectListener {
        void onBrushSelected(int alpha);
    }

    /**
     * Index 0 is the pen at fully opaque 255, then the marker at 160 and the highlighter at 80.
     * setImageAlpha shows the same values on the icons.
     */
    public static final int[] BRUSH_ALPHAS = {255, 160, 80};
    public static final int[] BRUSH_NAMES = {R.string.brush_pen, R.string.brush_marker, R.string.brush_highlighter};

    public Context context;
    public BrushSelectListener selectListener;
    /**
     * 1-based position of the selected brush type.
     */
    public int brushType;

    public BrushPanelAdapter(Context context) {
        this.context = context;
    }

    public void setSelectListener(BrushSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * The value 0, the field's default, or anything above 3 matches no row, so no row is selected.
     */
    public void setBrushType(int brushType) {
        this.brushType = brushType;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PanelItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return PanelItemHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull PanelItemHolder holder, int position) {
        holder.image.setImageResource(R.drawable.ic_brush);
        holder.image.setImageAlpha(BRUSH_ALPHAS[position]);
        holder.title.setText(BRUSH_NAMES[position]);
        // brushType is 1-based, so with brushType 2, only the row at position 1 (the marker) is
        // selected.
        holder.itemView.setSelected(position + 1 == brushType);
        // The listener is set again on every bind and reads the adapter position at click time,
        // because the position given to this bind can go stale.
        holder.itemView.setOnClickListener(v -> onItemClicked(holder.getAdapterPosition()));
    }

    private void onItemClicked(int position) {
        if (position == RecyclerView.NO_POSITION) return;
        setBrushType(position + 1);
        // The listener gets the alpha, not the type. For example, a tap on the third row stores
        // type 3 and sends 80.
        if (selectListener != null) selectListener.onBrushSelected(BRUSH_ALPHAS[position]);
    }

    @Override
    public int getItemCount() {
        return BRUSH_ALPHAS.length;
    }
}
