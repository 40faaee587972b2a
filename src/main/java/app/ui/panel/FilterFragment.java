/*
 * Shows a horizontal list of filter thumbnails with an intensity seek bar, and reports picks and
 * intensity to the hosting activity through FilterListener. Each time the view is created, a
 * LoadFiltersTask builds the item list off the UI thread. The list holds the preset arrays plus
 * any filters stored as JSON in preferences, and the task asks the host to render one thumbnail
 * per item. It then hands the result back on the UI thread to the adapter and toggles the loading
 * bar. showFilters, refreshFilterBitmap and setLoading do nothing once the fragment is no longer
 * added.
 */
package app.ui.panel;

import app.content.AppPrefs;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.adapter.filters.FilterItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.editor2.EditorFragment;
import editor.FilterPresets;
import filter.FilterAdapter;
import filter.FilterAdapterListener;

public class FilterFragment extends EditorFragment implements FilterAdapterListener {

    public RecyclerView filterList;
    public ProgressBar loadingBar;
    public SeekBar intensityBar;

    public FilterAdapter filterAdapter;

    /**
     * Set in onAttach only when the host context implements FilterListener; the seek bar and click
     * callbacks check it for null.
     */
    public FilterListener listener;

    public SeekBar.OnSeekBarChangeListener intensityChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (listener != null) {
                listener.onIntensityChanged(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public static FilterFragment newInstance() {
        FilterFragment fragment = new FilterFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_panel_filter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);

        // Horizontal, so the thumbnails scroll sideways in a single row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        filterList.setLayoutManager(layoutManager);

        filterList.setAdapter(filterAdapter);
        intensityBar.setOnSeekBarChangeListener(intensityChangeListener);

        // Hidden until the task's onPreExecute shows it. setLoading later hides it with GONE
        // rather than INVISIBLE.
        loadingBar.setVisibility(View.INVISIBLE);

        // Runs on every view creation, so coming back to this panel rebuilds and re-renders the
        // whole list.
        loadFilters();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FilterListener) {
            listener = (FilterListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment itself is the click listener, so every pick arrives in onFilterClicked.
        filterAdapter = new FilterAdapter(this);
    }


    public final void bindViews(View view) {
        intensityBar = view.findViewById(R.id.fpf_sb_intensity);
        filterList = view.findViewById(R.id.fp_filter_list);
        loadingBar = view.findViewById(R.id.fpf_pb_filters_loading);
    }

    public final void loadFilters() {
        new LoadFiltersTask(listener, this).execute();
    }

    @Override
    public void onFilterClicked(FilterAdapter adapter, FilterItem item, int position, View view) {
        if (listener != null) {
            listener.onFilterSelected(item, position);
        }
        // A new pick resets intensity to full. If the bar was below max, the change also reaches
        // the host through intensityChangeListener.
        intensityBar.setProgress(intensityBar.getMax());
    }

    public final List<FilterItem> buildFilterItems() {
        List<FilterItem> filterItems = new ArrayList<>();
        // Names and configs are parallel arrays indexed together. filterNames must be at least as
        // long as filterConfigs.
        for (int i = 0; i < FilterPresets.filterConfigs.length; i++) {
            filterItems.add(new FilterItem(FilterPresets.filterNames[i], FilterPresets.filterConfigs[i]));
        }
        return filterItems;
    }

    public final void showFilters(List<FilterItem> list) {
        if (!isAdded()) return;
        filterAdapter.setItems(list);
    }

    /**
     * Looks the item up by adapter position, asks the host for a bitmap by the item's bitmap name,
     * and stores that bitmap on the same row.
     */
    public void refreshFilterBitmap(int position) {
        if (!isAdded()) return;
        FilterItem item = filterAdapter.getItem(position);
        filterAdapter.setItemBitmap(position, listener.getBitmap(item.getNameBitmap()));
    }

    public final void setLoading(boolean loading) {
        if (!isAdded()) return;
        loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }


    public interface FilterListener {
        void onFilterSelected(FilterItem filter,int position);

        void onIntensityChanged(int progress);

        List<Bitmap> renderBitmaps(List<FilterItem> filterItems);

        Bitmap getBitmap(String name);
    }


    /**
     * Loads and renders the filter items in doInBackground. onPreExecute and onPostExecute run on
     * the UI thread and reach the fragment through fragmentRef.
     */
    public class LoadFiltersTask extends AsyncTask<String, Integer, List<FilterItem>> {
        public WeakReference<FilterFragment> fragmentRef;
        public WeakReference<FilterListener> listenerRef;

        public LoadFiltersTask(FilterListener listener, FilterFragment fragment) {
            this.listenerRef =  new WeakReference<>(listener);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public List<FilterItem> doInBackground(String... strings) {
            // Presets go first and the JSON filters are appended after them, so preset i sits at
            // position i, matching its index in FilterPresets.
            List<FilterItem> filterItems = new ArrayList<>(buildFilterItems());


            // Extra filters from the stored JSON are marked as pro
            if (AppPrefs.hasFilterJson()){
                List<FilterItem> filterItemFromJson = new Gson().fromJson(AppPrefs.getFilterJson(), new TypeToken<List<FilterItem>>() {
                }.getType());
                for (FilterItem filterItem:filterItemFromJson) {
                    filterItem.setPro(true);
                }
                filterItems.addAll(filterItemFromJson);
            }

            // renderBitmaps must return one bitmap per item, in the same order. A shorter list
            // makes bitmaps.get(i) throw. A host that is no FilterListener gets the items
            // without thumbnails.
            FilterListener listener = listenerRef.get();
            if (listener == null) return filterItems;
            List<Bitmap> bitmaps = listener.renderBitmaps(filterItems);
            for (int i = 0; i < filterItems.size(); i++) {
                FilterItem item = filterItems.get(i);
                item.setBitmap(bitmaps.get(i));
            }
            return filterItems;
        }

        @Override
        public void onPostExecute(List<FilterItem> filterItems) {
            super.onPostExecute(filterItems);
            FilterFragment.showFilterItems(fragmentRef.get(), filterItems);
            FilterFragment.setLoadingState(fragmentRef.get(), false);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            FilterFragment.setLoadingState(fragmentRef.get(), true);
        }
    }

    /**
     * Static entry points the task calls with the fragment it takes from its weak reference.
     */
    public static void setLoadingState(FilterFragment fragment, boolean loading) {
        fragment.setLoading(loading);
    }

    public static void showFilterItems(FilterFragment fragment, List<FilterItem> filterItems) {
        fragment.showFilters(filterItems);
    }

    public static List buildFilterItemsOf(FilterFragment fragment) {
        return fragment.buildFilterItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



}
