/*
 * Shows image Uris as thumbnails through ThumbAdapter, loading each one with Glide. A tapped Uri
 * goes to the listener as a photo sticker to add.
 */
package adapter;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The bundled ghost images; a tap hands the image's Uri to the Listener.
 */
public class GalleryAdapter extends ThumbAdapter<Uri> {
    public Listener listener;

    public GalleryAdapter(Context context) {
        super(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setItems(List<Uri> uris) {
        setItemList(uris);
    }

    @Override
    public void bind(ImageView image, Uri uri) {
        Glide.with(context).load(uri).into(image);
    }

    @Override
    public void onItemClick(int position) {
        // With no listener set, a tap does nothing. ThumbAdapter has already dropped NO_POSITION
        // before calling this, so the index is valid.
        if (listener != null) {
            listener.addPhotoSticker(items.get(position));
        }
    }

    public interface Listener {
        void addPhotoSticker(Uri uri);
    }
}
