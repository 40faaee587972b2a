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
import editor.FilterPresets;
import filter.FilterAdapter;
import filter.FilterAdapterListener;
import imaging.FilterConstants;
import listeners.SimpleSeekBarListener;

/**
 * Filter panel of the free-style and collage editors: the built-in and the stored filters in a
 * row, each drawn on a sample picture, over an intensity bar. A tapped filter goes straight to the
 * host's FilterAdapterListener; the intensity (0 to 1) goes to its FilterListener when the bar is
 * let go.
 */
public class FilterFragment extends EditorFragment {

    public interface FilterListener {
        void onIntensityChanged(float intensity);
    }

    public FilterListener listener;
    public FilterAdapter adapter;
    public CGENativeLibrary.LoadImageCallback loadImageCallback;

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    /**
     * Lookup-table filters read their picture through this callback while their thumbnail is drawn.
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
        adapter = new FilterAdapter(context instanceof FilterAdapterListener ? (FilterAdapterListener) context : null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_panel_filter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.fpf_pb_filters_loading).setVisibility(View.GONE);
        RecyclerView filterList = view.findViewById(R.id.fp_filter_list);
        filterList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        filterList.setAdapter(adapter);
        adapter.setItems(loadFilters());
        ((SeekBar) view.findViewById(R.id.fpf_sb_intensity)).setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onIntensityChanged(seekBar.getProgress() / (float) seekBar.getMax());
            }
        });
    }

    /**
     * The built-in filters first, then those of the stored filter JSON.
     */
    public final List<FilterItem> loadFilters() {
        List<FilterItem> items = new ArrayList<>();
        for (int i = 0; i < FilterPresets.filterNames.length; i++) {
            items.add(new FilterItem(FilterPresets.filterNames[i], FilterPresets.filterIcons[i]));
        }
        if (AppPrefs.hasFilterJson()) {
            List<FilterItem> stored = new Gson().fromJson(AppPrefs.getFilterJson(), new TypeToken<List<FilterItem>>() {
            }.getType());
            items.addAll(stored);
        }
        CGENativeLibrary.setLoadImageCallback(loadImageCallback, null);
        Bitmap sample = BitmapFactory.decodeResource(getResources(), R.drawable.filter_sample);
        for (FilterItem item : items) {
            drawThumbnail(item, sample);
        }
        return items;
    }

    /**
     * A stored filter gets its thumbnail only once its lookup picture is downloaded.
     */
    public final void drawThumbnail(FilterItem item, Bitmap sample) {
        if (TextUtils.isEmpty(item.getNameBitmap())) {
            item.setBitmap(CGENativeLibrary.filterImage_MultipleEffects(sample, item.getConfig(), 1));
        } else if (PhotoFiles.isFilterDownloaded(getContext(), item)) {
            item.setBitmap(CGENativeLibrary.filterImage_MultipleEffects(sample, FilterConstants.FILTER_PREFIX + item.getNameBitmap(), 1));
        }
    }

    public void notifyFilterDownloaded(int position) {
        if (!isAdded()) return;
        drawThumbnail(adapter.getItem(position), BitmapFactory.decodeResource(getResources(), R.drawable.filter_sample));
        adapter.notifyItemChanged(position);
    }
}
