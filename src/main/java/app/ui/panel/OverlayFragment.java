/*
 * Shows a horizontal list of overlays and an opacity seek bar, and reports picks, clears and
 * opacity changes to the hosting activity through OverlayListener. The overlays list is created
 * once and shared with the adapter. onCreate starts a background thread that parses the stored
 * overlay JSON. On the UI thread, the result then replaces the list's contents and the adapter is
 * notified. A pick sends the overlay together with the current seek bar position as a fraction.
 */
package app.ui.panel;

import app.content.AppPrefs;

import android.content.Context;
import android.os.Bundle;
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
import com.solvenor.catcamera.frame.models.Overlay;

import java.util.ArrayList;
import java.util.List;

import app.editor2.EditorFragment;
import overlay.OverlayAdapter;

public class OverlayFragment extends EditorFragment implements OverlayAdapter.OverlayAdapterListener {

    public RecyclerView overlayList;
    public OverlayAdapter overlayAdapter;

    public SeekBar opacityBar;

    /**
     * Set in onAttach only when the host implements OverlayListener; every callback here checks it
     * for null.
     */
    public OverlayListener listener;

    /**
     * The adapter receives this same list instance, so its contents are changed in place and the
     * field is never reassigned.
     */
    public List<Overlay> overlays = new ArrayList<>();

    public SeekBar.OnSeekBarChangeListener opacityChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (listener != null){
                listener.onOverlayOpacityProgressChanged(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };


    public static OverlayFragment newInstance() {
        OverlayFragment fragment = new OverlayFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_panel_overlay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        opacityBar = view.findViewById(R.id.fps_sb_opacity);
        overlayList = view.findViewById(R.id.fpy_overlay_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        overlayList.setLayoutManager(layoutManager);
        overlayList.setAdapter(overlayAdapter);
        // The default is set before the change listener is attached, so this initial 50 never
        // reaches onOverlayOpacityProgressChanged.
        opacityBar.setProgress(50);
        opacityBar.setOnSeekBarChangeListener(opacityChangeListener);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OverlayListener) {
            listener = (OverlayListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overlayAdapter = new OverlayAdapter(getActivity(), overlays);
        overlayAdapter.setListener(this);
        // The adapter shares the overlays list, so the JSON is read off the UI thread and the
        // list is refilled on the UI thread, where the adapter reads it, and then notified.
        new Thread(this::loadOverlays).start();
    }

    public final void loadOverlays() {
        List<Overlay> loaded = new ArrayList<>();
        if (AppPrefs.hasOverlayJson()){
            Gson gson = new Gson();
            String overlayJson = AppPrefs.getOverlayJson();
            loaded.addAll(gson.fromJson(overlayJson, new TypeToken<List<Overlay>>(){}.getType()));
        }

        // If the fragment is no longer added, nothing is posted; it loads again when added again.
        if (isAdded() && getActivity() != null){
            getActivity().runOnUiThread(() -> notifyAdapter(loaded));
        }
    }

    /**
     * Runs on the UI thread. Clearing first means a reload replaces the earlier overlays instead
     * of appending to them.
     */
    private void notifyAdapter(List<Overlay> loaded){
        overlays.clear();
        overlays.addAll(loaded);
        overlayAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the overlay by name and redraws only that row. Names are compared, so a different
     * object with the same name still matches.
     */
    public void refreshOverlay(Overlay overlay){
        int itemPos = 0;
        for (Overlay item: overlays){
            if (overlay.getName().equals(item.getName())){
                itemPos = overlays.indexOf(item);
                break;
            }
        }
        if (isAdded()){
            overlayAdapter.notifyItemChanged(itemPos);
        }
    }

    @Override
    public void onOverlaySelected(Overlay overlay) {
        if (listener != null){
            // Progress as a fraction of the bar's max; for example, 50 of 100 gives 0.5f.
            // Multiplying by 1.0f makes this a float division, so it does not truncate to 0 or 1.
            float opacity = opacityBar.getProgress() * 1.0f / opacityBar.getMax();
            listener.onOverlayPicked(overlay, opacity);
        }
    }

    @Override
    public void onOverlayCleared() {
        if (listener != null){
            listener.onOverlayDismissed();
        }
    }

    public interface OverlayListener{
        void onOverlayPicked(Overlay overlay, float opacity);
        void onOverlayDismissed();
        void onOverlayOpacityProgressChanged(int progress);
    }
}
