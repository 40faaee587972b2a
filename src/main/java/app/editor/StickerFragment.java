/*
 * Shows a sticker picker inside the editor. It has a horizontal row of categories above a
 * five-column grid holding the chosen category's stickers, and the grid gives way to an opacity
 * slider once a sticker is applied. Categories are read on a background thread and bound on the UI
 * thread. Tapping a category refills the grid. Tapping a sticker applies it at once if it is
 * already downloaded, or downloads it first behind a progress dialog. When the host context
 * implements StickerListener, it receives applied stickers, list changes and opacity values.
 */
package app.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppSettings;
import app.util.ResourceManager;

import com.solvenor.pastephoto.R;
import com.solvenor.pastephoto.models.StickerCategory;
import com.solvenor.pastephoto.models.StickerIcon;

import sticker.CategoryAdapter;
import sticker.StickerAdapter;
import app.editor2.EditorFragment;
import dialogs.DownloadDialog;
import app.listener.DownloadListener;

import java.util.List;

import androidx.core.content.ContextCompat;

public class StickerFragment extends EditorFragment implements CategoryAdapter.CategoryAdapterListener, StickerAdapter.StickerAdapterListener {
    /**
     * Argument key for the flag that decides whether the opacity panel shows first instead of the
     * grid.
     */
    public static final String SHOW_TRANS_KEY = "show_trans_key";
    public StickerAdapter stickerAdapter;
    public CategoryAdapter categoryAdapter;
    public RecyclerView stickerGrid;
    public RecyclerView categoryList;
    /**
     * Set in onAttach only when the host context implements StickerListener and null otherwise, so
     * every use is guarded.
     */
    public StickerListener listener;
    /**
     * Stays false unless the arguments carry true; onCreate reads it, and that runs before
     * bindViews uses it.
     */
    public boolean showTransparent;
    public DownloadDialog downloadDialog;
    public TextView opacityLabel;
    public SeekBar opacitySeekBar;

    public StickerFragment() {
        showTransparent = false;
    }

    /**
     * The flag goes into the argument bundle rather than a constructor, so the framework can
     * restore it when it recreates the fragment.
     */
    public static StickerFragment newInstance(boolean showTransparent) {
        Bundle args = new Bundle();
        args.putBoolean(SHOW_TRANS_KEY, showTransparent);
        StickerFragment fragment = new StickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStickerClicked(int position) {
        // Stickers already on disk skip the dialog. On that fast path the opacity panel appears
        // only when a listener exists, but after a download it is shown whether or not one exists.
        final StickerIcon icon = stickerAdapter.getSticker(position);
        // A null context skips the downloaded check and falls through to the download path.
        if (getContext() != null && ResourceManager.isStickerDownloaded(getContext(), icon)) {
            if (listener != null) {
                showOpacityPanel();
                listener.onStickerApplied(icon);
            }
            return;
        }
        ResourceManager.downloadStickerIcon(getActivity(), icon, new DownloadListener() {
            @Override
            public void onStart() {
                downloadDialog.show();
                downloadDialog.setThumbnail(icon.getThumb());
                downloadDialog.startLoading();
            }

            @Override
            public void onCompleted() {
                downloadDialog.finishLoading();
                // Lets the adapter rebind the tapped cell now that its sticker is downloaded.
                stickerAdapter.notifyItemChanged(position);
                showOpacityPanel();
                if (listener != null) {
                    listener.onStickerApplied(icon);
                }
            }

            @Override
            public void onFailed(boolean showMessage, String message) {
                if (showMessage) {
                    Toast.makeText(getContext(), R.string.unlock_success, Toast.LENGTH_SHORT).show();
                }
                downloadDialog.closeDialog();
                // Puts the grid back so another sticker can be picked.
                showGridPanel();
            }

            @Override
            public void onProgress(int progress) {
                downloadDialog.updateProgress(progress);
            }
        });
    }

    @Override
    public void onCategoryClicked(int position) {
        // Refills the grid with the tapped category. stickerGrid is GONE only while the opacity
        // panel is up, so that panel is swapped back for the grid.
        StickerCategory category = categoryAdapter.getCategory(position);
        stickerAdapter.setStickers(category.getList());
        if (stickerGrid.getVisibility() == View.GONE) {
            showGridPanel();
        }
        if (listener != null) {
            listener.onStickerListChanged();
        }
    }

    /**
     * This and showOpacityPanel keep the grid and the opacity controls mutually exclusive: one
     * pair is VISIBLE while the other is GONE.
     */
    public final void showGridPanel() {
        opacityLabel.setVisibility(View.GONE);
        opacitySeekBar.setVisibility(View.GONE);
        stickerGrid.setVisibility(View.VISIBLE);
    }

    public final void loadCategories() {

        // Categories are read off the UI thread and bound on it.
        new Thread() {
            @Override
            public void run() {
                // With no sticker JSON the thread ends before binding anything, and both adapters
                // stay empty.
                if (!AppSettings.hasStickerJson()) {
                    return;
                }
                final List<StickerCategory> categories = ResourceManager.getStickerCategories();
                // Checked after the read because the fragment may have been detached while it ran.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may be gone by the time the UI thread runs this, and
                        // getResources and the adapters need it attached.
                        if (!isAdded()) {
                            return;
                        }
                        TypedArray categoryIcons = getResources().obtainTypedArray(R.array.sticker_categories);

                        for (int i = 0; i < categories.size(); i++) {
                            // Icons pair with categories by index. Where entry i holds no
                            // resource, the default category icon is used.
                            Drawable drawable = ContextCompat.getDrawable(getActivity(), categoryIcons.getResourceId(i, R.drawable.ic_sticker_category_default));
                            categories.get(i).setDrawable(drawable);

                        }
                        // Released once every drawable has been read, as TypedArray requires.
                        categoryIcons.recycle();
                        categoryAdapter.setCategories(categories);
                        // The first category fills the grid at first, so at least one category is
                        // expected here.
                        StickerCategory firstCategory = categories.get(0);
                        stickerAdapter.setStickers(firstCategory.getList());
                    }
                });
            }
        }.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StickerListener) {
            this.listener = (StickerListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.showTransparent = getArguments().getBoolean(SHOW_TRANS_KEY, false);
        }
    }

    /**
     * Order matters here. bindViews sets the view fields that setupSeekBar and the adapters use,
     * and loadCategories runs last because its UI callback writes to both adapters.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupSeekBar();
        stickerAdapter = new StickerAdapter(view.getContext());
        stickerAdapter.setListener(this);
        stickerGrid.setAdapter(stickerAdapter);
        stickerGrid.setLayoutManager(new GridLayoutManager(view.getContext(), 5));
        categoryAdapter = new CategoryAdapter(view.getContext());
        categoryAdapter.setListener(this);
        categoryList.setAdapter(categoryAdapter);
        categoryList.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false));

        downloadDialog = new DownloadDialog(view.getContext());
        loadCategories();
    }

    /**
     * Besides looking up views, this picks the starting panel from showTransparent.
     */
    public final void bindViews(View view) {
        stickerGrid = view.findViewById(R.id.stickerGrid);
        categoryList = view.findViewById(R.id.recycler_category_list);
        opacityLabel = view.findViewById(R.id.opacity_label);
        opacitySeekBar = view.findViewById(R.id.seekbar_opacity);

        if (showTransparent) {
            showOpacityPanel();
        } else {
            showGridPanel();
        }
    }

    public final void showOpacityPanel() {
        opacityLabel.setVisibility(View.VISIBLE);
        opacitySeekBar.setVisibility(View.VISIBLE);
        stickerGrid.setVisibility(View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker_layout, container, false);
    }

    /**
     * Every progress change goes to onOpacityChanged unscaled, whether it comes from the user or
     * from code.
     */
    public final void setupSeekBar() {
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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
        });
    }

    public interface StickerListener {
        void onStickerListChanged();

        void onOpacityChanged(int alpha);

        void onStickerApplied(StickerIcon stickerIcon);
    }


}
