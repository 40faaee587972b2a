/*
 * Adapts sticker icons to the thumb-list base class. setStickers passes the list on, bind loads
 * each thumbnail with Glide, and onItemClick forwards the tapped position to an optional listener.
 * The listener can fetch the icon with getSticker.
 */
package sticker;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solvenor.pastephoto.models.StickerIcon;

import adapter.ThumbAdapter;

import java.util.List;

/**
 * The stickers of one category, shown by their thumbnails (bundled ones from assets); a tap
 * reports the sticker's position.
 */
public class StickerAdapter extends ThumbAdapter<StickerIcon> {
    public StickerAdapterListener listener;

    public StickerAdapter(Context context) {
        super(context);
    }

    public void setListener(StickerAdapterListener listener) {
        this.listener = listener;
    }

    public void setStickers(List<StickerIcon> stickers) {
        setItemList(stickers);
    }

    public StickerIcon getSticker(int position) {
        return items.get(position);
    }

    @Override
    public void bind(ImageView image, StickerIcon icon) {
        String source = icon.isFromAssets() ? "file:///android_asset/" + icon.getThumb() : icon.getThumb();
        Glide.with(context).load(source).into(image);
    }

    @Override
    public void onItemClick(int position) {
        // Taps are ignored until a listener is set.
        if (listener != null) {
            listener.onStickerClicked(position);
        }
    }

    public interface StickerAdapterListener {
        void onStickerClicked(int position);
    }
}
