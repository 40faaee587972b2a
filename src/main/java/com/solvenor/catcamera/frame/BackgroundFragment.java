/*
 * Builds the editor's background panel and sends each choice to the host activity, which is taken
 * as the listener when it implements BackgroundListener. onCreate reads the stored background JSON
 * into a flat list. onViewCreated binds the views and two horizontal rows that share one adapter
 * class, and the rows read the fragment's colours, backgrounds and highlighted name directly. The
 * photo can be given before the views exist; it is kept and shown once they are made. Highlighting
 * is by background name, set from outside through selectBackground and clearSelection.
 */
package com.solvenor.catcamera.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.R;
import com.solvenor.pastephoto.models.Background;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.content.ColorPalette;
import app.editor2.EditorFragment;
import app.ui.panel.PanelItemHolder;
import app.util.AppSettings;
import listeners.SimpleSeekBarListener;

/**
 * Background panel: the blurred photo (tap it for the original photo), its blur slider, the colour
 * wheel, preset colours, a picture from the device and the downloadable backgrounds. Choices go to
 * the host's BackgroundListener.
 */
public class BackgroundFragment extends EditorFragment {

    /**
     * Null when the host does not implement BackgroundListener; every callback checks it, so taps
     * then do nothing.
     */
    public BackgroundListener listener;
    public Bitmap previewBitmap;
    public ImageView previewView;
    public SeekBar blurBar;
    public RecyclerView colorList;
    public RecyclerView backgroundList;
    public ItemAdapter colorAdapter;
    public ItemAdapter backgroundAdapter;
    /**
     * Hex colour strings, each parsed by Color.parseColor when its swatch is drawn.
     */
    public List<String> colors = ColorPalette.getColors();
    /**
     * Filled once in onCreate; stays empty when no background JSON is stored, and the row then
     * shows nothing.
     */
    public List<Background> backgrounds = new ArrayList<>();
    /**
     * Name of the highlighted background; null when none is.
     */
    public String selectedName;

    /**
     * The blurred photo is kept by the instance, not in the arguments.
     */
    public static BackgroundFragment newInstance(Bitmap preview) {
        BackgroundFragment fragment = new BackgroundFragment();
        // A fragment the system recreates through its empty constructor has a null photo here, so
        // its preview is hidden.
        fragment.previewBitmap = preview;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BackgroundListener) {
            listener = (BackgroundListener) context;
        }
    }

    /**
     * The stored background JSON maps each category to an object of backgrounds; all categories
     * are listed in one row, in JSON order.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = AppSettings.getCountryBackgroundJson();
        if (!TextUtils.isEmpty(json)) {
            // The type token keeps the nested generic types, so Gson builds maps of Background
            // objects from the JSON.
            Map<String, Map<String, Background>> categories = new Gson().fromJson(json, new TypeToken<Map<String, Map<String, Background>>>() {
            }.getType());
            for (Map<String, Background> category : categories.values()) {
                // Category names are dropped and backgrounds of all categories are appended into
                // one list, so a position in the row indexes this list.
                backgrounds.addAll(category.values());
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_panel_background, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        previewView = view.findViewById(R.id.fpbg_image_preview);
        colorList = view.findViewById(R.id.fpbg_color_list);
        backgroundList = view.findViewById(R.id.fpbg_background_list);
        blurBar = view.findViewById(R.id.fpbg_sb_blur);
        // Must come after blurBar is found, because setPreviewBitmap also sets the slider's
        // visibility; it shows a photo handed to newInstance before the views existed.
        setPreviewBitmap(previewBitmap);
        previewView.setOnClickListener(v -> { if (listener != null) listener.onOriginalBackgroundClicked(); });
        view.findViewById(R.id.fpbg_btn_color_picker).setOnClickListener(v -> { if (listener != null) listener.onColorPickerClicked(); });
        view.findViewById(R.id.fpbg_btn_pick_image).setOnClickListener(v -> { if (listener != null) listener.onPickImageClicked(); });
        // 0 to 100 on the bar is a blur of 0 to 1; the panel starts at full blur.
        blurBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser keeps progress set from code from reaching the host; for example,
                // progress 40 sends 0.4.
                if (fromUser && listener != null) listener.setBlurAmount(progress / 100f);
            }
        });
        colorAdapter = new ItemAdapter(false);
        colorList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        colorList.setAdapter(colorAdapter);
        backgroundAdapter = new ItemAdapter(true);
        backgroundList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        backgroundList.setAdapter(backgroundAdapter);
    }

    /**
     * Made without a photo (grid collage, frames, free-style), the panel has nothing to blur: the
     * preview and its blur slider are hidden.
     */
    public void setPreviewBitmap(Bitmap bitmap) {
        previewBitmap = bitmap;
        // Before onViewCreated only the bitmap is kept; onViewCreated calls this again to show it.
        if (previewView == null) return;
        previewView.setImageBitmap(bitmap);
        previewView.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
        // The slider follows the preview and is hidden with it when there is no photo.
        blurBar.setVisibility(previewView.getVisibility());
    }

    /**
     * Redraws the lists, e.g. after a background has been downloaded.
     */
    public void refresh() {
        // Only the background row is rebound, as only it shows a selection; the adapter is null
        // before the views are made, and the call then does nothing.
        if (backgroundAdapter != null) backgroundAdapter.notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedName = null;
        refresh();
    }

    public void selectBackground(Background background) {
        // Only the name is kept, so any background in the row with the same name is highlighted.
        selectedName = background.getName();
        refresh();
    }

    private void onColorClicked(int position) {
        if (listener != null) listener.onColorSelected(colors.get(position));
    }

    private void onBackgroundClicked(int position) {
        if (listener != null) listener.onBackgroundSelected(backgrounds.get(position));
    }

    /**
     * One row of the panel: the backgrounds' thumbnails or the preset colours.
     */
    public class ItemAdapter extends RecyclerView.Adapter<PanelItemHolder> {
        /**
         * True for the background row, false for the colour row; it chooses the data list, how an
         * item is drawn and where a tap goes.
         */
        public boolean showBackgrounds;

        public ItemAdapter(boolean showBackgrounds) {
            this.showBackgrounds = showBackgrounds;
        }

        @NonNull
        @Override
        public PanelItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return PanelItemHolder.create(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull PanelItemHolder holder, int position) {
            if (showBackgrounds) {
                Background background = backgrounds.get(position);
                Glide.with(holder.image).load(background.getThumb()).into(holder.image);
                // A background with no name is never highlighted, even when selectedName is null.
                holder.itemView.setSelected(background.getName() != null && background.getName().equals(selectedName));
            } else {
                // The image is cleared, so only the swatch's background colour shows.
                holder.image.setImageDrawable(null);
                holder.image.setBackgroundColor(Color.parseColor(colors.get(position)));
            }
            // The position is read at tap time rather than taken from position, since the holder
            // may have moved since it was bound.
            holder.itemView.setOnClickListener(v -> onItemClicked(holder.getAdapterPosition()));
        }

        private void onItemClicked(int position) {
            // NO_POSITION comes when the tapped holder is no longer tied to an item, for example
            // during a data change.
            if (position == RecyclerView.NO_POSITION) return;
            if (showBackgrounds) onBackgroundClicked(position);
            else onColorClicked(position);
        }

        @Override
        public int getItemCount() {
            return showBackgrounds ? backgrounds.size() : colors.size();
        }
    }

    /**
     * Implemented by the host activity; onAttach picks it up from the context.
     */
    public interface BackgroundListener {
        void onOriginalBackgroundClicked();

        void setBlurAmount(float amount);

        void onColorPickerClicked();

        void onColorSelected(String colorHex);

        void onBackgroundSelected(Background background);

        void onPickImageClicked();
    }
}
