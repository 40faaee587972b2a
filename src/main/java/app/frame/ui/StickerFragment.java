package app.frame.ui;

import app.content.AppPrefs;
import app.content.ContentParser;
import app.editor2.EditorFragment;
import app.sticker.StickerCategoryAdapter;
import app.sticker.StickerIconAdapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.R;
import com.solvenor.pastephoto.models.StickerCategory;
import com.solvenor.pastephoto.models.StickerIcon;

import java.util.ArrayList;
import java.util.List;

/**
 * Sticker picker with a horizontal category strip over a five-column icon grid. Picking an icon
 * hides the grid and reports the icon to a host that implements StickerListener.
 */
public class StickerFragment extends EditorFragment implements StickerIconAdapter.OnIconClickListener, StickerCategoryAdapter.OnCategoryClickListener {

    public StickerCategoryAdapter categoryAdapter;
    public StickerIconAdapter stickerAdapter;
    public StickerListener listener;
    public RecyclerView stickerView;
    public RecyclerView categoryView;

    public interface StickerListener {
        void onStickerSelected(StickerIcon stickerIcon);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StickerListener) {
            listener = (StickerListener) getContext();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker, container, false);
        stickerView = view.findViewById(R.id.sticker_icon_recyclerView);
        categoryView = view.findViewById(R.id.sticker_category_recyclerView);
        setupRecyclerViews();
        startLoadingCategories();
        return view;
    }


    public static StickerFragment newInstance() {
        return new StickerFragment();
    }

    @Override
    public void onIconClick(int position) {
        // The grid is hidden after a pick; the next category tap shows it again.
        stickerView.setVisibility(View.GONE);
        if (listener != null) listener.onStickerSelected(stickerAdapter.getIcon(position));
    }


    @Override
    public void onCategoryClick(int position) {
        StickerCategory category = categoryAdapter.getCategory(position);
        stickerAdapter.setIcons(category.getList());
        if (stickerView.getVisibility() == View.GONE) {
            stickerView.setVisibility(View.VISIBLE);
        }
    }

    public final void setupRecyclerViews() {
        categoryAdapter = new StickerCategoryAdapter(getContext());
        categoryAdapter.setOnCategoryClickListener(this);
        stickerAdapter = new StickerIconAdapter(getContext());
        stickerAdapter.setOnIconClickListener(this);
        stickerView.setAdapter(stickerAdapter);
        stickerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        categoryView.setAdapter(categoryAdapter);
        categoryView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    public final void startLoadingCategories() {
        new Thread(this::loadCategories).start();
    }


    /**
     * Runs on a worker thread. It posts nothing when no sticker JSON is cached or the context is
     * gone, and both lists then stay empty.
     */
    private void loadCategories() {
        if (!AppPrefs.hasStickerJson()) return;

        if (getContext() == null) return;

        List<StickerCategory> result = new ArrayList<>();
        List<StickerCategory> stickerCategories = ContentParser.getStickerCategories();
        // Each category takes the icon at the same index of the typed array
        TypedArray typedArray = getContext().getResources().obtainTypedArray(R.array.sticker_categories);
        for (int i = 0; i < stickerCategories.size(); i++) {
            // sticker_category_cat is used when entry i holds no resource id.
            Drawable drawable = ContextCompat.getDrawable(getContext(), typedArray.getResourceId(i, R.drawable.sticker_category_cat));
            stickerCategories.get(i).setDrawable(drawable);
        }
        // Recycled only after the last getResourceId call; the typed array must not be read after
        // this.
        typedArray.recycle();
        result.addAll(stickerCategories);

        // The activity can be gone by the time parsing ends; then the result is dropped.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> onCategoriesLoaded(result));
    }

    private void onCategoriesLoaded(List list) {
        // The fragment may have been removed while loading, and isAdded keeps the views from being
        // touched then.
        if (!isAdded()) return;
        categoryAdapter.setCategories(list);
        // Requires at least one category, since the first category's icons fill the grid at the
        // start.
        StickerCategory category = (StickerCategory) list.get(0);
        stickerAdapter.setIcons(category.getList());
    }


}
