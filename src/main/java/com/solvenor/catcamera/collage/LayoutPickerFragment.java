/*
 * Lists the collage layouts for a given photo count in a horizontal row and passes taps to the
 * host activity when it implements PieceAdapter.PieceSelectListener. The adapter is built once and
 * reused each time the view is rebuilt.
 */
package com.solvenor.catcamera.collage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.R;

import app.editor2.EditorFragment;
import app.puzzle.PuzzleUtils;

/**
 * Layout panel: the layouts for the collage's photo count in a row. Picks go to a host that
 * implements PieceAdapter.PieceSelectListener.
 */
public class LayoutPickerFragment extends EditorFragment {
    /**
     * The photo count travels under this key and picks which layouts PuzzleUtils returns.
     */
    public static final String ARG_IMAGE_COUNT = "image_count";

    /**
     * Null unless the host activity implements the listener; it is handed to the adapter as it
     * stands.
     */
    public PieceAdapter.PieceSelectListener listener;
    public PieceAdapter adapter;
    public RecyclerView layoutList;

    /**
     * The count goes through the arguments, so it survives re-creation of the fragment.
     */
    public static LayoutPickerFragment newInstance(int imageCount) {
        LayoutPickerFragment fragment = new LayoutPickerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE_COUNT, imageCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PieceAdapter.PieceSelectListener) {
            listener = (PieceAdapter.PieceSelectListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collage_layout, container, false);
        layoutList = view.findViewById(R.id.collage_layout_list);
        // A horizontal list gives a single row of layouts.
        layoutList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Kept across panel switches, so the marked layout stays marked.
        if (adapter == null) {
            // onAttach runs before onCreateView, so the listener is already set when the adapter
            // is built; the arguments must come from newInstance.
            adapter = new PieceAdapter(PuzzleUtils.getLayouts(getArguments().getInt(ARG_IMAGE_COUNT)), listener);
        }
        // Each new RecyclerView is given the same adapter, so the layouts are not rebuilt when the
        // panel is reopened.
        layoutList.setAdapter(adapter);
        return view;
    }
}
