/*
 * Shows a horizontal strip of images whose URIs come from ResourceManager.getGhostUris, with a
 * back button. onAttach takes an item listener and a back callback from the host activity, each
 * only if the activity implements that interface. onViewCreated builds the adapter, wires both
 * listeners and then loads the items.
 */
package app.editor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.pastephoto.R;

import adapter.GalleryAdapter;
import app.editor2.EditorFragment;
import app.util.ResourceManager;

public class GalleryFragment extends EditorFragment {

    public RecyclerView recyclerView;
    public GalleryAdapter adapter;
    public GalleryAdapter.Listener listener;
    /**
     * Null when the host does not implement BackClickListener; the back button then does nothing.
     */
    public BackClickListener callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GalleryAdapter.Listener) {
            listener = (GalleryAdapter.Listener) context;
        }

        if(context instanceof BackClickListener) {
            callback = (BackClickListener) context;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);

        adapter = new GalleryAdapter(view.getContext());
        // The listener may be null if the host does not implement GalleryAdapter.Listener.
        adapter.setListener(listener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getCallback(GalleryFragment.this) != null) {
                    getCallback(GalleryFragment.this).onBack();
                }
            }
        });

        // Called after the adapter is set, because loadData writes its items into it.
        loadData();

    }

    public static BackClickListener getCallback(GalleryFragment fragment) {
        return fragment.callback;
    }

    public static GalleryAdapter getAdapter(GalleryFragment fragment) {
        return fragment.adapter;
    }

    public static GalleryFragment newInstance() {
        return new GalleryFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editor_gallery, container, false);
        return view;
    }

    public void loadData() {
        // post defers the work to the UI thread's queue. That is why the context is checked again
        // when the work runs, as the fragment may have detached in between.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if(getContext() != null) {
                    getAdapter(GalleryFragment.this).setItems(ResourceManager.getGhostUris(getContext()));
                }
            }
        });
    }

    /**
     * Implemented by the host activity to handle the back button.
     */
    public interface BackClickListener{
        void onBack();
    }
}
