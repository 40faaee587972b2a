package com.solvenor.catcamera.freestyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.adapter.filters.FilterItem;

import org.wysaid.nativePort.CGENativeLibrary;

import java.util.ArrayList;
import java.util.List;

import app.content.AppPrefs;
import app.content.PhotoFiles;
import app.editor2.EditorFragment;
import listeners.SimpleSeekBarListener;
import editor.FilterPresets;
import filter.FilterAdapter;
import filter.FilterAdapterListener;

/**
 * Filter panel for all photos at once: the built-in filters and the stored ones, each shown on a
 * sample picture, and an intensity slider. A tapped filter goes to a host that implements
 * FilterAdapterListener, the intensity to one that implements FilterListener.
 */
public class FilterFragment extends EditorFragment {
    public FilterListener listener;
    public FilterAdapter filterAdapter;
    public CGENativeLibrary.LoadImageCallback loadImageCallback;
    public Bitmap sample;

    public interface FilterListener {
        void onFilterAlphaChanged(float alpha);
    }

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    /**
     * Lets the filter library load the lookup pictures of downloaded filters by name.
     */
    public void setLoadImageCallback(CGENativeLibrary.LoadImageCallback callback) {
        loadImageCallback = callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FilterListener) {
            listener = (FilterListener) context;
        }
        if (filterAdapter == null) {
            filterAdapter = new FilterAdapter(context instanceof FilterAdapterListener ? (FilterAdapterListener) context : null);
            filterAdapter.setItems(loadFilters());
        }
    }

    /**
     * The built-in filters, then the stored ones; a stored filter is drawn once it is downloaded.
     */
    public final List<FilterItem> loadFilters() {
        List<FilterItem> items = new ArrayList<>();
        for (int i = 0; i < FilterPresets.filterConfigs.length; i++) {
            items.add(new FilterItem(FilterPresets.filterNames[i], FilterPresets.filterConfigs[i]));
        }
        if (AppPrefs.hasFilterJson()) {
            items.addAll(new Gson().<List<FilterItem>>fromJson(AppPrefs.getFilterJson(), new TypeToken<List<FilterItem>>() {
            }.getType()));
        }
        sample = BitmapFactory.decodeResource(getResources(), R.drawable.filter_sample);
        for (FilterItem item : items) {
            item.setBitmap(renderThumbnail(item));
        }
        return items;
    }

    public final Bitmap renderThumbnail(FilterItem item) {
        if (TextUtils.isEmpty(item.getNameBitmap())) {
            return CGENativeLibrary.filterImage_MultipleEffects(sample, item.getConfig(), 1f);
        }
        if (!PhotoFiles.isFilterDownloaded(getContext(), item)) return null;
        CGENativeLibrary.setLoadImageCallback(loadImageCallback, null);
        return CGENativeLibrary.filterImage_MultipleEffects(sample, "@adjust lut " + item.getNameBitmap(), 1f);
    }

    /**
     * Draws the filter at position now that its lookup picture is here.
     */
    public void markDownloaded(int position) {
        filterAdapter.setItemBitmap(position, renderThumbnail(filterAdapter.getItem(position)));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_all, container, false);
        RecyclerView filterList = view.findViewById(R.id.filter_all_list);
        filterList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        filterList.setAdapter(filterAdapter);
        // The photos are rendered again when the slider is let go, not on every step.
        ((SeekBar) view.findViewById(R.id.filter_all_intensity)).setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onFilterAlphaChanged(seekBar.getProgress() / (float) seekBar.getMax());
            }
        });
        return view;
    }
}
