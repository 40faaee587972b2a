/*
 * Hosts an editor grid of frames built from a parcelable frame list and a span count, which
 * newInstance passes in through the arguments bundle. onAttach takes a click listener from the
 * host context, onCreate reads the arguments, and onCreateView gives both to a new FrameAdapter
 * laid out by a GridLayoutManager. Once the view exists, the arguments are cleared.
 */
package com.solvenor.catcamera.frame;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor2.EditorFragment;

import com.solvenor.catcamera.R;
import com.solvenor.catcamera.frame.models.Frame;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public class FrameListFragment extends EditorFragment {
    public RecyclerView recyclerView;
    public FrameAdapter adapter;
    public FrameAdapter.OnFrameClickListener listener;
    public ArrayList<Frame> frames;
    public static final String ARG_FRAME_LIST = "frame_list";
    public static final String ARG_SPAN_COUNT = "span_count";
    public int spanCount;

    public static FrameListFragment newInstance(ArrayList<Frame> frames, int spanCount) {
        Bundle args = new Bundle();
        // putParcelableArrayList requires Frame to be Parcelable, so the list can travel in the
        // bundle.
        args.putParcelableArrayList(ARG_FRAME_LIST, frames);
        args.putInt(ARG_SPAN_COUNT, spanCount);
        FrameListFragment fragment = new FrameListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host context becomes the listener only if it implements the click interface; otherwise
        // tile taps do nothing.
        if (context instanceof FrameAdapter.OnFrameClickListener) {
            listener = (FrameAdapter.OnFrameClickListener) context;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            frames = getArguments().getParcelableArrayList(ARG_FRAME_LIST);
            // Falls back to 3 columns when the key is missing.
            spanCount = getArguments().getInt(ARG_SPAN_COUNT, 3);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frame_list, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        // onAttach runs before this in the fragment lifecycle, so the listener is already known
        // when the adapter is built.
        adapter = new FrameAdapter(getContext(), frames);
        if (listener != null) {
            adapter.setListener(listener);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // From here on the arguments bundle is empty, so a later onCreate would read a null
            // list (zero tiles) and the default span of 3.
            getArguments().clear();
        }
    }


    /**
     * Works only after onCreateView has created the adapter.
     */
    public void refreshSelectedFrame() {
        adapter.refreshSelectedItem();
    }
}
