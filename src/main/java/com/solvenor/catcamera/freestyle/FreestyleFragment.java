/*
 * A border-editing panel with a seek bar for width, a horizontal row of color swatches filled from
 * ColorPalette, and a button that asks the host for the border color control. Each user action is
 * forwarded to the host context if that context implements FreestyleListener, and is dropped
 * otherwise. The inner adapter draws swatches from its own copy of the colors, while a tap reads
 * the fragment's list at the same position, so both lists must hold the same entries, which
 * onCreateView ensures.
 */
package com.solvenor.catcamera.freestyle;

import app.editor2.EditorFragment;
import app.content.ColorPalette;

import com.solvenor.catcamera.R;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FreestyleFragment extends EditorFragment {
    /**
     * Assigned only in onAttach, so it stays null when the host does not implement the interface.
     */
    public FreestyleListener listener;
    public SeekBar seekBar;
    public RecyclerView recyclerView;
    /**
     * Swatch tap lookups read from this list by adapter position.
     */
    public List<String> colors = new ArrayList<>();
    /**
     * The initial seek bar value applied to each new view.
     */
    public static final int DEFAULT_PROGRESS = 8;

    public interface FreestyleListener{
        void onBorderWidthChanged(int progress);
        void onColorSelected(String color);
        void onBorderColorButtonClicked();
    }

    public void notifyBorderColorButtonClicked(){
        if(listener != null){
            listener.onBorderColorButtonClicked();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof FreestyleListener){
            listener = (FreestyleListener)context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_freestyle, container, false);

        seekBar = view.findViewById(R.id.seek_bar);
        recyclerView = view.findViewById(R.id.recycler_view);

        // The btn_close view reports through onBorderColorButtonClicked.
        view.findViewById(R.id.btn_close).setOnClickListener(this::onBorderColorViewClicked);

        // The default is applied before the change listener is attached, so this initial value is
        // never reported through onBorderWidthChanged.
        seekBar.setProgress(DEFAULT_PROGRESS);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(listener != null){
                    // Every change after attachment is reported, including programmatic ones,
                    // because fromUser is not checked.
                    listener.onBorderWidthChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ColorAdapter adapter = new ColorAdapter(getContext());
        // The panel is reopened on the same instance, so the list is refilled, not appended to.
        colors.clear();
        colors.addAll(ColorPalette.getColors());
        // setColors copies the entries, so the adapter's list and the fragment's list match only
        // at this moment.
        adapter.setColors(colors);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        return view;
    }

    private void onBorderColorViewClicked(View v) {
        notifyBorderColorButtonClicked();
    }

    public static FreestyleFragment newInstance() {
        return new FreestyleFragment();
    }
    public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder>{
        public Context context;
        /**
         * The adapter's own copy, used for the item count and for painting swatches.
         */
        public List<String> colors;

        public ColorAdapter(Context context) {
            this.context = context;
            colors = new ArrayList<>();
        }

        public void setColors(List<String> colors) {
            this.colors.clear();
            this.colors.addAll(colors);
        }

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ColorViewHolder(LayoutInflater.from(context).inflate(R.layout.item_color, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            holder.onBind();
        }

        @Override
        public int getItemCount() {
            // The constructor always creates this list and setColors only refills it, so the size
            // is what is normally returned.
            return colors==null?0:colors.size();
        }

        public class ColorViewHolder extends RecyclerView.ViewHolder{
            public ImageView overlay;
            public ImageView colorView;
            public ColorViewHolder(View itemView) {
                super(itemView);
                colorView = itemView.findViewById(R.id.img_color);
                overlay = itemView.findViewById(R.id.img_overlay);
                // The click handler is attached once per holder. The position is read at click
                // time, so a recycled holder reports the item it currently shows.
                colorView.setOnClickListener(view -> onItemClick());
                overlay.setVisibility(View.GONE);
            }

            public void onItemClick(){
                if(listener !=null){
                    // Reads the fragment's list, not the adapter's copy, so both lists must list
                    // the colors in the same order.
                    listener.onColorSelected(FreestyleFragment.this.colors.get(getAdapterPosition()));
                }
            }
            public final void onBind() {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // so every palette entry must be a form it accepts, such as "#RRGGBB".
                colorView.setBackgroundColor(Color.parseColor(colors.get(getAdapterPosition())));
            }
        }
    }
}
