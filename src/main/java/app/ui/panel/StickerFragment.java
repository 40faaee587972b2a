/*
 * Shows sticker categories in a horizontal list and the chosen category's stickers in a
 * five-column grid, plus an opacity panel for the picked sticker. Picking a category shows the
 * grid and hides the panel. Picking a sticker reports it to the host, hides the grid and shows the
 * panel with the host's current opacity. The host holds opacity on a 0..255 scale, which is shown
 * on a 0..100 seek bar. The host may call setOpacity before the views exist, so the value is
 * parked in pendingOpacity and applied in onViewCreated, while viewsReady tracks whether the views
 * are bound.
 */
package app.ui.panel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.R;
import com.solvenor.pastephoto.models.StickerCategory;
import com.solvenor.pastephoto.models.StickerIcon;

import java.util.List;

import app.editor2.EditorFragment;
import sticker.CategoryAdapter;
import sticker.StickerAdapter;

public class StickerFragment extends EditorFragment implements CategoryAdapter.CategoryAdapterListener, StickerAdapter.StickerAdapterListener {

    /**
     * Set in onAttach when the host implements StickerListener. onCreate reads the categories from
     * it, so the host must implement this interface.
     */
    public StickerListener listener;

    public RecyclerView categoryList;
    public RecyclerView stickerList;
    public SeekBar opacityBar;

    public LinearLayout stickerPanel;
    public ConstraintLayout toolLayout;

    public CategoryAdapter categoryAdapter;
    public StickerAdapter stickerAdapter;

    /**
     * Together with pendingOpacity, holds a setOpacity value that arrived while viewsReady was
     * false. Only the latest such value is kept.
     */
    public boolean hasPendingOpacity = false;
    public int pendingOpacity;
    /**
     * True only between onViewCreated and onDestroyView, while the seek bar and panel are bound.
     */
    public boolean viewsReady = false;

    /**
     * Reports the seek bar progress on its 0..100 scale, not the 0..255 scale of getOpacity, so
     * the host receives percent values.
     */
    public SeekBar.OnSeekBarChangeListener opacityChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (listener != null) {
                listener.onOpacityChanged(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    public static StickerFragment newInstance() {
        StickerFragment fragment = new StickerFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_panel_sticker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);

        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        categoryList.setLayoutManager(categoryLayoutManager);
        categoryList.setItemAnimator(new DefaultItemAnimator());
        categoryList.setAdapter(categoryAdapter);

        // Five stickers per row.
        GridLayoutManager stickerGridLayoutManager = new GridLayoutManager(getContext(), 5);
        stickerList.setLayoutManager(stickerGridLayoutManager);
        stickerList.setItemAnimator(new DefaultItemAnimator());
        stickerList.setAdapter(stickerAdapter);

        opacityBar.setOnSeekBarChangeListener(opacityChangeListener);

        // The opacity panel starts hidden and appears once a sticker is picked or an opacity is
        // applied.
        stickerPanel.setVisibility(View.GONE);

        viewsReady = true;

        // Apply an opacity that was set before the views existed
        if (hasPendingOpacity) {
            hasPendingOpacity = false;
            setPanelVisible(true);
            // Same conversion as setOpacity: 128 gives 128 / 255 * 100 = 50.19, which is truncated
            // to 50.
            opacityBar.setProgress((int) (pendingOpacity / 255f * 100));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From here on, setOpacity calls are deferred until the view is created again.
        viewsReady = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StickerListener) {
            listener = (StickerListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryAdapter = new CategoryAdapter(getContext());
        stickerAdapter = new StickerAdapter(getContext());
        List<StickerCategory> categories = listener.getCategories();
        categoryAdapter.setCategories(categories);
        categoryAdapter.notifyDataSetChanged();
        categoryAdapter.setListener(this);
        // The grid starts with the first category's stickers. With null or empty categories, no
        // stickers are set.
        if (categories != null && categories.size() > 0) {
            stickerAdapter.setStickers(categories.get(0).getList());
        }
        stickerAdapter.setListener(this);
    }

    public final void bindViews(View view) {
        categoryList = view.findViewById(R.id.fps_category_list);
        stickerList = view.findViewById(R.id.fps_sticker_list);
        opacityBar = view.findViewById(R.id.fps_sb_opacity);
        stickerPanel = view.findViewById(R.id.fps_sticker_panel);
        toolLayout = view.findViewById(R.id.fps_layout_tool);
    }

    @Override
    public void onCategoryClicked(int position) {
        setStickerListVisible(true);
        setPanelVisible(false);
        // Swaps the grid contents to the clicked category's stickers and redraws the whole grid.
        stickerAdapter.setStickers(categoryAdapter.getCategory(position).getList());
        stickerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStickerClicked(int position) {
        if (listener != null) {
            listener.onStickerSelected(stickerAdapter.getSticker(position));
        }
        setStickerListVisible(false);
        setPanelVisible(true);
        // Opacity is 0..255, the seek bar shows 0..100
        int opacity = listener.getOpacity();
        // Moving the bar this way fires opacityChangeListener when the value changes, which sends
        // the percent value back to the host.
        opacityBar.setProgress((int) ((opacity / 255f) * 100));
    }

    public final void setStickerListVisible(boolean visible) {
        stickerList.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setPanelVisible(boolean visible) {
        stickerPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Converts from 0..255 to 0..100; for example, 255 gives 100 and 0 gives 0. Before the views
     * exist, the raw value is stored and converted later in onViewCreated.
     */
    public void setOpacity(int opacity) {
        if (viewsReady) {
            setPanelVisible(true);
            opacityBar.setProgress((int) (opacity / 255f * 100f));
        } else {
            hasPendingOpacity = true;
            pendingOpacity = opacity;
        }
    }

    /**
     * The null checks allow this to be called before the views have been bound.
     */
    public void hideViews() {
        if (stickerList != null) {
            stickerList.setVisibility(View.GONE);
        }
        if (stickerPanel != null){
            stickerPanel.setVisibility(View.GONE);
        }
    }

    public interface StickerListener {
        List<StickerCategory> getCategories();

        void onStickerSelected(StickerIcon sticker);

        int getOpacity();

        void onOpacityChanged(int progress);
    }
}
