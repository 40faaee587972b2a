package com.solvenor.catcamera.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.R;
import com.xiaopo.flying.puzzle.PuzzleLayout;

import java.util.List;

/**
 * The layouts offered for the collage, each shown as a drawing of its areas. A tap marks the
 * layout and reports it with its position.
 */
public class PieceAdapter extends RecyclerView.Adapter<PieceAdapter.PieceHolder> {
    public static final int THUMB_SIZE = 120;
    public static final int[] AREA_COLORS = {Color.parseColor("#9E9E9E"), Color.parseColor("#E0E0E0")};

    public interface PieceSelectListener {
        void onPuzzleLayoutSelected(PuzzleLayout layout, int position);
    }

    public List<PuzzleLayout> layouts;
    public PieceSelectListener listener;
    /**
     * Drawn on first show, before the layout can be picked: drawing lays the layout out in the
     * thumbnail, and a picked one is laid out again by the puzzle view.
     */
    public Bitmap[] thumbnails;
    public int selectedPosition = -1;

    public PieceAdapter(List<PuzzleLayout> layouts, PieceSelectListener listener) {
        this.layouts = layouts;
        this.listener = listener;
        thumbnails = new Bitmap[layouts.size()];
    }

    @NonNull
    @Override
    public PieceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PieceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collage_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PieceHolder holder, int position) {
        if (thumbnails[position] == null) {
            thumbnails[position] = drawLayout(layouts.get(position));
        }
        holder.image.setImageBitmap(thumbnails[position]);
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> onItemClicked(holder.getAdapterPosition()));
    }

    private void onItemClicked(int position) {
        if (position == RecyclerView.NO_POSITION) return;
        int previous = selectedPosition;
        selectedPosition = position;
        if (previous >= 0) notifyItemChanged(previous);
        notifyItemChanged(position);
        if (listener != null) listener.onPuzzleLayoutSelected(layouts.get(position), position);
    }

    /**
     * Fills the areas in turn with two greys, so a shape shows over its background.
     */
    public static Bitmap drawLayout(PuzzleLayout layout) {
        Bitmap bitmap = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        layout.layout(new RectF(0, 0, THUMB_SIZE, THUMB_SIZE), 3, 0);
        for (int i = 0; i < layout.getAreaCount(); i++) {
            paint.setColor(AREA_COLORS[i % AREA_COLORS.length]);
            canvas.drawPath(layout.getArea(i).createPath(), paint);
        }
        return bitmap;
    }

    @Override
    public int getItemCount() {
        return layouts.size();
    }

    public static class PieceHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public PieceHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.collage_layout_image);
        }
    }
}
