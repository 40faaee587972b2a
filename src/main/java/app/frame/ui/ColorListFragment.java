/*
 * Shows a horizontal strip of colour swatches built from ColorPalette and reports taps to the host
 * activity. onAttach takes the host as ColorListListener when it implements that interface.
 * onCreateView copies the palette into the fragment's list and then into the adapter's own list.
 * Each holder paints its swatch from that list and sends the tapped colour string back through the
 * same listener. The done button reaches the listener through notifyDone, and with no listener
 * attached both kinds of tap do nothing.
 */
package app.frame.ui;

import app.content.ColorPalette;
import app.editor2.EditorFragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.R;

import java.util.ArrayList;
import java.util.List;

public class ColorListFragment extends EditorFragment {

    /**
     * Set only in onAttach and left null when the host is not a ColorListListener, which is why
     * every callback checks it first.
     */
    public ColorListListener listener;

    /**
     * Holds colour strings in a form Color.parseColor reads, such as "#FF0000". The adapter keeps
     * its own copy, so later changes here do not reach the list on screen.
     */
    public List<String> colors = new ArrayList<String>();

    public ColorAdapter adapter;

    public RecyclerView recyclerView;

    public interface ColorListListener {
        void onDone();

        void onColorSelected(String color);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ColorListListener) {
            listener = (ColorListListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_list, container, false);
        recyclerView = view.findViewById(R.id.color_list_recyclerView);
        view.findViewById(R.id.hide_catchear_done_layout).setOnClickListener(this::onDoneClick);
        adapter = new ColorAdapter(getContext());
        // The fragment instance outlives its view, so the palette replaces the list, not adds to it.
        colors.clear();
        colors.addAll(ColorPalette.getColors());
        adapter.setColors(colors);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are emptied once the view exists; nothing in this fragment reads them.
        if (getArguments() != null) getArguments().clear();
    }

    private void onDoneClick(View view) {
        notifyDone();
    }

    public void notifyDone() {
        if (listener != null) listener.onDone();
    }

    public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

        public Context context;

        public List<String> colors;

        public ColorAdapter(Context context) {
            this.context = context;
            this.colors = new ArrayList<>();
        }

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.item_camera_frames_color, parent, false);
            return new ColorViewHolder(view);
        }

        /**
         * Copies into the list made in the constructor instead of keeping the caller's list, so
         * the field is never replaced. It does not call notifyDataSetChanged; here it runs before
         * the adapter is attached, so the first layout still picks up the colours.
         */
        public void setColors(List<String> colors) {
            this.colors.clear();
            this.colors.addAll(colors);
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            holder.onBind();
        }

        @Override
        public int getItemCount() {
            return colors == null ? 0 : colors.size();
        }

        public class ColorViewHolder extends RecyclerView.ViewHolder {
            public ImageView colorView;
            public ImageView removeIcon;

            public ColorViewHolder(View view) {
                super(view);
                colorView = view.findViewById(R.id.color_imageView);
                removeIcon = view.findViewById(R.id.icon_imageView);
                // Only the swatch takes taps, and the remove icon is hidden on every row of this
                // list.
                colorView.setOnClickListener(v -> onItemClicked());
                removeIcon.setVisibility(View.GONE);

            }

            public void onItemClicked() {
                if (listener != null) {
                    // Inside this inner class, colors is the adapter's copy and listener is the
                    // fragment's field. The colour is looked up by the holder's current adapter
                    // position.
                    listener.onColorSelected(colors.get(getAdapterPosition()));
                }
            }

            public final void onBind() {
                // Color.parseColor throws IllegalArgumentException for a string it cannot read, so
                // every palette entry must be in a form it supports.
                colorView.setBackgroundColor(Color.parseColor(colors.get(getAdapterPosition())));
            }
        }

    }


    public static ColorListFragment newInstance() {
        return new ColorListFragment();
    }
}
