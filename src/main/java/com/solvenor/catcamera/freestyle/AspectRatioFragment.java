/*
 * A horizontal strip of twelve labels, one "original" plus eleven width:height ratios. Tapping a
 * label turns every label white and the chosen one red, scrolls the tapped label toward the
 * centre, records its index and reports the choice to the host context if that context implements
 * RatioListener. The showFull flag comes from the arguments or from saved state and hides the
 * original label when false. The views must be bound before any highlight or click helper runs,
 * because every helper dereferences the label fields.
 */
package com.solvenor.catcamera.freestyle;

import app.editor2.EditorFragment;

import com.solvenor.catcamera.R;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AspectRatioFragment extends EditorFragment {
    /**
     * The same key is used for the creation arguments and for the saved instance state.
     */
    public static final String ARG_SHOW_FULL = "show_full";
    /**
     * Set only in onAttach. When the host does not implement RatioListener it stays null, and taps
     * still recolor the labels but report nothing.
     */
    public RatioListener listener;
    /**
     * Defaults to true when the fragment has no arguments, as with newInstance.
     */
    public boolean showFull = true;

    public interface RatioListener {
        /**
         * Receives the ratio as two ints, for example 4 and 5 for the 4:5 label.
         */
        void onRatioSelected(int widthRatio, int heightRatio);

        void onRatioReset();
    }

    public static AspectRatioFragment newInstance() {
        return new AspectRatioFragment();
    }

    public static AspectRatioFragment newInstanceWithShowFull(boolean showFull) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_FULL, showFull);
        AspectRatioFragment fragment = new AspectRatioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public TextView ratioOriginal, ratio1x1, ratio4x5, ratio5x4, ratio3x4, ratio4x3,
            ratio2x3, ratio3x2, ratio9x16, ratio16x9, ratio1x2, ratio2x1;
    
    public HorizontalScrollView scrollView;

    /**
     * Index mapping: 0 original, 1 1:1, 2 4:5, 3 5:4, 4 3:4, 5 4:3, 6 2:3, 7 3:2, 8 9:16, 9 16:9,
     * 10 1:2, 11 2:1. The switch in highlightSelected and the branches in onRatioClick must keep
     * to this same mapping.
     */
    public int selectedIndex = 0; // track selected ratio index
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RatioListener) {
            listener = (RatioListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment reads the flag it saved, since its arguments were emptied.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (args != null) {
            // getBoolean returns false when the key is missing. Bundles from
            // newInstanceWithShowFull and onSaveInstanceState always contain it.
            showFull = args.getBoolean(ARG_SHOW_FULL);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the flag lets onCreate recover it after recreation, because onViewCreated empties
        // the arguments.
        outState.putBoolean(ARG_SHOW_FULL, showFull);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ratio, container, false);
        bindViews(view);
        setupClickListeners();
        // This only paints the selected label red and does not whiten the others. It relies on a
        // freshly inflated view, and it must run after bindViews.
        highlightSelected();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
             // The flag has already been read in onCreate, and a recreated fragment reads it
             // from its saved state.
             if(getArguments()!=null){
                getArguments().clear();
        }
    }

    public final void highlightSelected() {
        // The label is only ever hidden here, never made visible again. On one view, hiding is
        // one-way.
        if (!showFull) {
            ratioOriginal.setVisibility(View.GONE);
        }
        TextView selectedView;
        // Any value outside 0 to 11, for example one passed through setSelectedIndex, falls to the
        // default and highlights the original label.
        switch (selectedIndex) {
            case 0: selectedView = ratioOriginal; break;
            case 1: selectedView = ratio1x1; break;
            case 2: selectedView = ratio4x5; break;
            case 3: selectedView = ratio5x4; break;
            case 4: selectedView = ratio3x4; break;
            case 5: selectedView = ratio4x3; break;
            case 6: selectedView = ratio2x3; break;
            case 7: selectedView = ratio3x2; break;
            case 8: selectedView = ratio9x16; break;
            case 9: selectedView = ratio16x9; break;
            case 10: selectedView = ratio1x2; break;
            case 11: selectedView = ratio2x1; break;
            default: selectedView = ratioOriginal; break;
        }
        // getContext must be non-null, so this may only run while the fragment is attached.
        selectedView.setTextColor(getContext().getResources().getColor(android.R.color.holo_red_light));
    }

    public final void bindViews(View view) {
        scrollView = view.findViewById(R.id.scroll_view);
        ratioOriginal = view.findViewById(R.id.tv_original);
        ratio1x1 = view.findViewById(R.id.tv_ratio_1_1);
        ratio4x5 = view.findViewById(R.id.tv_ratio_4_5);
        ratio5x4 = view.findViewById(R.id.tv_ratio_5_4);
        ratio3x4 = view.findViewById(R.id.tv_ratio_3_4);
        ratio4x3 = view.findViewById(R.id.tv_ratio_4_3);
        ratio2x3 = view.findViewById(R.id.tv_ratio_2_3);
        ratio3x2 = view.findViewById(R.id.tv_ratio_3_2);
        ratio9x16 = view.findViewById(R.id.tv_ratio_9_16);
        ratio16x9 = view.findViewById(R.id.tv_ratio_16_9);
        ratio1x2 = view.findViewById(R.id.tv_ratio_1_2);
        ratio2x1 = view.findViewById(R.id.tv_ratio_2_1);
    }

    /**
     * Unlike onRatioClick, this resets the index to 0 even when no listener is set.
     */
    public void selectOriginal() {
        clearHighlights();
        ratioOriginal.setTextColor(getContext().getResources().getColor(android.R.color.holo_red_light));
        if (listener != null) {
            listener.onRatioReset();
        }
        selectedIndex = 0;
    }

    public void onRatioClick(View view) {
        // Centres the tapped label in the scroll view. For example, with left 600, scroll width
        // 1000 and label width 100, the target is 600 - 500 + 50 = 150, which puts the label's
        // centre at the middle of the visible area.
        scrollView.smoothScrollTo(view.getLeft() - scrollView.getWidth() / 2 + view.getWidth() / 2, 0);
        clearHighlights();
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(getContext().getResources().getColor(android.R.color.holo_red_light));
        }
        // Without a listener this returns before selectedIndex changes, so the red label and the
        // stored index can differ.
        if (listener == null) return;
        int id = view.getId();
        // The branches are matched by view id, so their order does not matter. The 4:3 branch
        // comes before 3:4 but still sets index 5 per the mapping.
        if (id == R.id.tv_ratio_1_1) { listener.onRatioSelected(1, 1); selectedIndex = 1; }
        else if (id == R.id.tv_ratio_4_5) { listener.onRatioSelected(4, 5); selectedIndex = 2; }
        else if (id == R.id.tv_ratio_5_4) { listener.onRatioSelected(5, 4); selectedIndex = 3; }
        else if (id == R.id.tv_ratio_4_3) { listener.onRatioSelected(4, 3); selectedIndex = 5; }
        else if (id == R.id.tv_ratio_3_4) { listener.onRatioSelected(3, 4); selectedIndex = 4; }
        else if (id == R.id.tv_ratio_9_16) { listener.onRatioSelected(9, 16); selectedIndex = 8; }
        else if (id == R.id.tv_ratio_16_9) { listener.onRatioSelected(16, 9); selectedIndex = 9; }
        else if (id == R.id.tv_ratio_2_3) { listener.onRatioSelected(2, 3); selectedIndex = 6; }
        else if (id == R.id.tv_ratio_3_2) { listener.onRatioSelected(3, 2); selectedIndex = 7; }
        else if (id == R.id.tv_ratio_1_2) { listener.onRatioSelected(1, 2); selectedIndex = 10; }
        else if (id == R.id.tv_ratio_2_1) { listener.onRatioSelected(2, 1); selectedIndex = 11; }
    }

    /**
     * Resets all twelve labels to white, including the original label, so the caller can then
     * paint exactly one label red.
     */
    public final void clearHighlights() {
        ratioOriginal.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio1x1.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio4x5.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio5x4.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio3x4.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio4x3.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio2x3.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio3x2.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio9x16.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio16x9.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio1x2.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio2x1.setTextColor(getContext().getResources().getColor(android.R.color.white));
    }

    /**
     * The original label gets its own handler, which reports a reset. The eleven ratio labels
     * share onRatioClick, which tells them apart by view id.
     */
    public final void setupClickListeners() {
        ratioOriginal.setOnClickListener(this::onOriginalClick);
        ratio1x1.setOnClickListener(this::onRatioClick);
        ratio4x5.setOnClickListener(this::onRatioClick);
        ratio5x4.setOnClickListener(this::onRatioClick);
        ratio3x4.setOnClickListener(this::onRatioClick);
        ratio4x3.setOnClickListener(this::onRatioClick);
        ratio2x3.setOnClickListener(this::onRatioClick);
        ratio3x2.setOnClickListener(this::onRatioClick);
        ratio9x16.setOnClickListener(this::onRatioClick);
        ratio16x9.setOnClickListener(this::onRatioClick);
        ratio1x2.setOnClickListener(this::onRatioClick);
        ratio2x1.setOnClickListener(this::onRatioClick);
    }

    private void onOriginalClick(View v) {
        selectOriginal();
    }

    /**
     * Only stores the index. The highlight appears the next time highlightSelected runs, which
     * happens in onCreateView.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

}
