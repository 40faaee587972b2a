package adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solvenor.pastephoto.models.Background;

import java.util.List;

/**
 * The backgrounds of one tab. Bundled ones show their asset, the others their thumbnail URL; a tap
 * hands the position and the background to the Listener.
 */
public class BackgroundAdapter extends ThumbAdapter<Background> {
    public final String title;
    public Listener listener;

    public BackgroundAdapter(Context context, String title) {
        super(context);
        this.title = title;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setBackgrounds(List<Background> backgrounds) {
        setItemList(backgrounds);
    }

    @Override
    public void bind(ImageView image, Background background) {
        String source = background.isFromAssets()
                ? "file:///android_asset/Background/" + background.getName() : background.getThumb();
        Glide.with(context).load(source).into(image);
    }

    @Override
    public void onItemClick(int position) {
        if (listener != null) {
            listener.onBackgroundSelected(position, items.get(position));
        }
    }

    public interface Listener {
        void onBackgroundSelected(int categoryIndex, Background background);
    }
}
