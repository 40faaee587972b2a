/*
 * Adapts sticker categories to the thumb-list base class. setCategories hands the list to
 * setItemList, bind puts each category's own drawable into its image, and onItemClick forwards the
 * tapped position to an optional listener. The listener can look the category up again with
 * getCategory.
 */
package sticker;

import android.content.Context;
import android.widget.ImageView;

import com.solvenor.pastephoto.models.StickerCategory;

import adapter.ThumbAdapter;

import java.util.List;

/**
 * Sticker categories shown by their icons; a tap reports the category's position.
 */
public class CategoryAdapter extends ThumbAdapter<StickerCategory> {
    public CategoryAdapterListener listener;

    public CategoryAdapter(Context context) {
        super(context);
    }

    public void setListener(CategoryAdapterListener listener) {
        this.listener = listener;
    }

    public void setCategories(List<StickerCategory> categories) {
        setItemList(categories);
    }

    public StickerCategory getCategory(int position) {
        // Reads the base class's items list, so the position must lie within the list last given.
        return items.get(position);
    }

    @Override
    public void bind(ImageView image, StickerCategory category) {
        image.setImageDrawable(category.getDrawable());
    }

    @Override
    public void onItemClick(int position) {
        // Taps are dropped while no listener is set.
        if (listener != null) {
            listener.onCategoryClicked(position);
        }
    }

    public interface CategoryAdapterListener {
        void onCategoryClicked(int position);
    }
}
