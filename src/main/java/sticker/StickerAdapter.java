package sticker;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solvenor.pastephoto.models.StickerIcon;

import java.util.ArrayList;
import java.util.List;

import app.ui.panel.PanelItemHolder;

/**
 * Grid of the stickers of one category. Stickers from assets show their bundled thumbnail, the
 * others the thumbnail URL.
 */
public class StickerAdapter extends RecyclerView.Adapter<PanelItemHolder> {

    public interface StickerAdapterListener {
        void onStickerClicked(int position);
    }

    public Context context;
    public List<StickerIcon> stickers = new ArrayList<>();
    public StickerAdapterListener listener;

    public StickerAdapter(Context context) {
        this.context = context;
    }

    public void setStickers(List<StickerIcon> stickers) {
        this.stickers = stickers != null ? stickers : new ArrayList<>();
    }

    public void setListener(StickerAdapterListener listener) {
        this.listener = listener;
    }

    public StickerIcon getSticker(int position) {
        return stickers.get(position);
    }

    @NonNull
    @Override
    public PanelItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return PanelItemHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull PanelItemHolder holder, int position) {
        StickerIcon icon = stickers.get(position);
        String thumb = icon.isFromAssets() ? "file:///android_asset/" + icon.getThumb() : icon.getThumb();
        Glide.with(context).load(thumb).into(holder.image);
        holder.itemView.setOnClickListener(v -> onItemClicked(holder.getAdapterPosition()));
    }

    private void onItemClicked(int position) {
        if (position != RecyclerView.NO_POSITION && listener != null) listener.onStickerClicked(position);
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }
}
