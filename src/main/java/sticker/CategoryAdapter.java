package sticker;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.pastephoto.models.StickerCategory;

import java.util.ArrayList;
import java.util.List;

import app.ui.panel.PanelItemHolder;

/**
 * Strip of sticker categories, each shown by its drawable and name.
 */
public class CategoryAdapter extends RecyclerView.Adapter<PanelItemHolder> {

    public interface CategoryAdapterListener {
        void onCategoryClicked(int position);
    }

    public Context context;
    public List<StickerCategory> categories = new ArrayList<>();
    public CategoryAdapterListener listener;

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null counts as no categories.
     */
    public void setCategories(List<StickerCategory> categories) {
        this.categories = categories != null ? categories : new ArrayList<>();
    }

    public void setListener(CategoryAdapterListener listener) {
        this.listener = listener;
    }

    public StickerCategory getCategory(int position) {
        return categories.get(position);
    }

    @NonNull
    @Override
    public PanelItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return PanelItemHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull PanelItemHolder holder, int position) {
        StickerCategory category = categories.get(position);
        holder.image.setImageDrawable(category.getDrawable());
        holder.title.setText(category.getName());
        holder.itemView.setOnClickListener(v -> onItemClicked(holder.getAdapterPosition()));
    }

    private void onItemClicked(int position) {
        if (position != RecyclerView.NO_POSITION && listener != null) listener.onCategoryClicked(position);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
