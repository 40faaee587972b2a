/*
 * Lets the user pick a sticker in two steps: a horizontal strip of categories, then a five-column
 * grid of that category's stickers. onCreateView makes this fragment the click listener of both
 * adapters and then loads categories on a background thread. Each category gets an icon before the
 * list is posted to the UI thread, where the first category fills the grid. A category tap swaps
 * the grid's stickers and shows it; a sticker tap hides the grid and passes the sticker to the
 * host's StickerListener.
 */
package app.frame.ui;

import app.content.AppPrefs;
import app.content.ContentParser;
import app.editor2.EditorFragment;
import sticker.CategoryAdapter;
import sticker.StickerAdapter;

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
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.R;
import com.solvenor.pastephoto.models.StickerCategory;
import com.solvenor.pastephoto.models.StickerIcon;

import java.util.ArrayList;
import java.util.List;

public class StickerFragment extends EditorFragment implements StickerAdapter.StickerAdapterListener, CategoryAdapter.CategoryAdapterListener {

    public CategoryAdapter categoryAdapter;
    public StickerAdapter stickerAdapter;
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
            // getContext returns the same context that was just checked, since super.onAttach has
            // already run.
            listener = (StickerListener) getContext();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker, container, false);
        stickerView = view.findViewById(R.id.sticker_icon_recyclerView);
        categoryView = view.findViewById(R.id.sticker_category_recyclerView);
        // The adapters must exist before loading starts, because onCategoriesLoaded writes to
        // both.
        setupRecyclerViews();
        startLoadingCategories();
        return view;
    }


    public static StickerFragment newInstance() {
        return new StickerFragment();
    }

    @Override
    public void onStickerClicked(int position) {
        stickerView.setVisibility(View.GONE);
        // The grid is hidden before the callback, and it stays hidden until the next category tap.
        if (listener != null) listener.onStickerSelected(stickerAdapter.getSticker(position));
    }


    @Override
    public void onCategoryClicked(int position) {
        StickerCategory category = categoryAdapter.getCategory(position);
        stickerAdapter.setStickers(category.getList());
        // Only GONE is turned back to VISIBLE. The grid starts visible, and onStickerClicked is
        // the one place in this class that hides it.
        if (stickerView.getVisibility() == View.GONE) {
            stickerView.setVisibility(View.VISIBLE);
        }
    }

    public final void setupRecyclerViews() {
        categoryAdapter = new CategoryAdapter(getContext());
        categoryAdapter.setListener(this);
        stickerAdapter = new StickerAdapter(getContext());
        stickerAdapter.setListener(this);
        stickerView.setAdapter(stickerAdapter);
        stickerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        categoryView.setAdapter(categoryAdapter);
        categoryView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    public final void startLoadingCategories() {
        new Thread(this::loadCategories).start();
    }


    private void loadCategories() {
        // Without stored sticker JSON nothing is posted, and both lists stay empty.
        if (!AppPrefs.hasStickerJson()) return;

        // Read once, since the fragment can detach while this thread runs.
        Context context = getContext();
        if (context == null) return;

        List<StickerCategory> result = new ArrayList<>();
        List<StickerCategory> stickerCategories = ContentParser.getStickerCategories();
        // Each category takes the icon at the same index of the typed array
        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.sticker_categories);
        for (int i = 0; i < stickerCategories.size(); i++) {
            // getResourceId falls back to sticker_category_cat when the array has no resource at
            // that index. With 8 categories and 6 array entries, for example, categories 6 and 7
            // get the default icon.
            Drawable drawable = ContextCompat.getDrawable(context, typedArray.getResourceId(i, R.drawable.sticker_category_cat));
            stickerCategories.get(i).setDrawable(drawable);
        }
        // A TypedArray must be recycled after use; the drawables already fetched do not depend on
        // it.
        typedArray.recycle();
        result.addAll(stickerCategories);

        FragmentActivity activity = getActivity();
        if (activity == null) return;
        // The list is handed over only on the UI thread, because adapters and RecyclerViews must
        // be changed there.
        activity.runOnUiThread(() -> onCategoriesLoaded(result));
    }

    private void onCategoriesLoaded(List<StickerCategory> list) {
        // The fragment may have been removed while loading, and isAdded keeps the views from being
        // touched then. Sticker JSON with no categories leaves both lists empty.
        if (!isAdded() || list.isEmpty()) return;
        categoryAdapter.setCategories(list);
        // The first category's icons fill the grid at the start.
        StickerCategory category = list.get(0);
        stickerAdapter.setStickers(category.getList());
    }


}
