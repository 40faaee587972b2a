/*
 * Shows a grid of backgrounds for the one tab title passed in the arguments. When the view is
 * created, it builds the adapter, hands it the host's listener and starts a worker thread. That
 * thread fills the shared backgrounds list from one of three sources, chosen by the title. It then
 * posts LoadCompleteTask to the UI thread, which hides the progress bar and gives the list to the
 * adapter. The title must be read in onCreate before onViewCreated runs, and the adapter must
 * exist before the load starts.
 */
package app.editor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.pastephoto.R;
import com.solvenor.pastephoto.models.Background;

import adapter.BackgroundAdapter;
import app.editor2.EditorFragment;
import app.util.AppSettings;
import app.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

public class BackgroundListFragment extends EditorFragment {
    /**
     * Argument key under which newInstance stores the tab title that onCreate reads back.
     */
    public static final String TITLE_KEY = "title_key";
    /**
     * An empty or missing title makes startLoading return without loading anything.
     */
    public String title = "";
    public ProgressBar progressBar;

    /**
     * Written on the worker thread and read on the UI thread by LoadCompleteTask once loading
     * ends.
     */
    public List<Background> backgrounds = new ArrayList<>();
    public BackgroundAdapter adapter;
    /**
     * Set only when the host activity implements the interface; otherwise it stays null and is
     * still passed to the adapter.
     */
    public BackgroundAdapter.Listener listener;

    public static BackgroundListFragment newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString(TITLE_KEY, title);
        BackgroundListFragment backgroundListFragment = new BackgroundListFragment();
        backgroundListFragment.setArguments(bundle);
        return backgroundListFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BackgroundAdapter.Listener) {
            listener = (BackgroundAdapter.Listener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Bundle.getString gives null when the key is absent, which startLoading then treats
            // as empty.
            title = getArguments().getString(TITLE_KEY);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.pb);
        RecyclerView recyclerView = view.findViewById(R.id.rv);
        adapter = new BackgroundAdapter(view.getContext(), title);
        adapter.setListener(listener);
        recyclerView.setAdapter(adapter);
        // The column count comes from an integer resource, so it can differ by screen
        // configuration.
        recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), view.getContext().getResources().getInteger(R.integer.nos_column_bg)));
        // Runs each time a view is created, so a recreated view loads its list again.
        startLoading();
    }

    public final void startLoading() {
        // Without a title nothing is loaded and the progress bar is not hidden.
        if(TextUtils.isEmpty(title)) {
            return;
        }

        // Loading runs off the main thread; the UI is only touched later through runOnUiThread.
        new Thread(this::loadBackgrounds).start();
    }

    private void loadBackgrounds() {
        // "Local" and "Free Style" are the fixed tab names from BackgroundPagerFragment; any other
        // title is looked up as a category in the stored country JSON.
        if(title.equals("Local")) {
            loadLocal();
        } else if(title.equals("Free Style")) {
            loadFreeStyle();
        } else {
            loadCategory(title);
        }

        // getActivity is null once the fragment is detached, and then the loaded list is never
        // shown.
        if(getActivity() != null) {
            getActivity().runOnUiThread(new LoadCompleteTask(this));
        }
    }

    public final void loadCategory(String category) {
        // With no stored country JSON, the list keeps its current contents.
        if (!TextUtils.isEmpty(AppSettings.getCountryBackgroundJson())) {
            List<Background> backgrounds = ResourceManager.parseBackgroundList(AppSettings.getCountryBackgroundJson(), category);
            // Clearing before adding makes a repeated load replace the list instead of appending
            // to it.
            this.backgrounds.clear();
            this.backgrounds.addAll(backgrounds);
        }
    }


    public final void loadFreeStyle() {
        if (AppSettings.hasRemoveBackgroundJson()) {
            Gson gson = new Gson();
            // The TypeToken keeps the List<Background> element type, which Gson cannot get from a
            // plain class because generics are erased.
            List<Background> freeStyleBackgrounds = gson.fromJson(AppSettings.getRemoveBackgroundJson(), new TypeToken<List<Background>>() {
            }.getType());
            backgrounds.clear();
            backgrounds.addAll(freeStyleBackgrounds);
        }
    }

    public final void loadLocal() {
        List<Background> backgrounds = ResourceManager.getBackgroundsFromAssets(getContext());
        this.backgrounds.clear();
        this.backgrounds.addAll(backgrounds);
    }

    /**
     * These static accessors give LoadCompleteTask the fragment's state.
     */
    public static ProgressBar getProgressBar(BackgroundListFragment fragment) {
        return fragment.progressBar;
    }

    public static List getBackgrounds(BackgroundListFragment fragment) {
        return fragment.backgrounds;
    }

    public static BackgroundAdapter getAdapter(BackgroundListFragment fragment) {
        return fragment.adapter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_background_list, container, false);
        return view;
    }


}
