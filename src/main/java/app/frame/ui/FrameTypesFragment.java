/*
 * Hosts a tabbed pager of frame categories and fills it from two sources. setupPager, run from
 * onCreateView, creates the adapter and starts a thread that parses stored frame types through
 * ContentParser and posts them to the adapter on the UI thread. startLoading instead queries the
 * Firebase "frames" node once. FrameTypesListener then appends the received types to the same
 * frameTypes list through the static accessors and hands that list to the adapter again.
 * notifyCurrentFragment asks the visible page to refresh its selection.
 */
package app.frame.ui;

import app.content.ContentParser;
import app.editor2.EditorFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.frame.FrameListFragment;
import com.solvenor.catcamera.frame.models.FrameType;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabbed pager of frame categories. KEY_TYPE chooses TYPE_ALL (black tab text, 3 columns) or
 * TYPE_CUSTOM (white tab text, 4 columns).
 */
public class FrameTypesFragment extends EditorFragment {

    public static final int TYPE_ALL = 0;
    public static final int TYPE_CUSTOM = 1;


    public static final String TAG = "FrameTypesFragment";
    public static final String KEY_TYPE = "type_key";
    public int browserType;

    public List<FrameType> frameTypes = new ArrayList<>();
    public FrameTypePagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments browserType stays 0, which is TYPE_ALL.
            browserType = getArguments().getInt(KEY_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frame_types, container, false);
        viewPager = view.findViewById(R.id.photo_frames_viewPager);
        tabLayout = view.findViewById(R.id.category_tabLayout);
        // Must follow both findViewById calls, because setupPager uses viewPager and tabLayout.
        setupPager();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) getArguments().clear();
    }

    public final void setupPager() {
        pagerAdapter = new FrameTypePagerAdapter(getChildFragmentManager(), browserType == TYPE_ALL ? 3 : 4);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from getPageTitle, so tabs appear only once frame
        // types reach the adapter.
        tabLayout.setupWithViewPager(viewPager);
        // Any other type value keeps the default tab text colours but still gets 4 columns.
        if (browserType == TYPE_ALL) {
            tabLayout.setTabTextColors(getContext().getResources().getColor(android.R.color.black),
                    getContext().getResources().getColor(android.R.color.black));
        } else if (browserType == TYPE_CUSTOM) {
            tabLayout.setTabTextColors(getContext().getResources().getColor(android.R.color.white),
                    getContext().getResources().getColor(android.R.color.white));
        }
        loadFramesInBackground();
    }

    public final void loadFramesInBackground() {
        new Thread() {
            @Override
            public void run() {
                // The field is replaced by the parsed list, not filled. An empty result is not
                // posted, so the pager keeps whatever pages it already had.
                frameTypes = ContentParser.getFrameTypes();
                // Read once, since the fragment can detach between two getActivity calls.
                FragmentActivity activity = getActivity();
                if (frameTypes.size() > 0 && activity != null) {
                    // Adapter changes are posted to the UI thread, because the ViewPager must be
                    // updated there.
                    activity.runOnUiThread(this::updatePagerAdapter);
                }
            }

            private void updatePagerAdapter() {
                pagerAdapter.setFrameTypes(frameTypes);
            }
        }.start();
    }

    public final void startLoading() {
        // The thread only registers the listener; the Firebase callback itself arrives later on
        // the main thread.
        new Thread(this::loadFrameTypesFromFirebase).start();
    }

    private void loadFrameTypesFromFirebase() {
        FirebaseDatabase.getInstance().getReference().child("frames").addListenerForSingleValueEvent(new FrameTypesListener(this));
    }

    public void notifyCurrentFragment() {
        // get returns null when the current page has not been instantiated, and the instanceof
        // test then skips the refresh.
        Fragment fragment = pagerAdapter.getFragments().get(viewPager.getCurrentItem());
        if (fragment instanceof FrameListFragment) {
            ((FrameListFragment) fragment).refreshSelectedFrame();
        }
    }

    /**
     * These static accessors are used by FrameTypesListener. Both return the live objects, not
     * copies, so additions show up in this fragment.
     */
    public static List<FrameType> getFrameTypes(FrameTypesFragment fragment) {
        return fragment.frameTypes;
    }

    public static FrameTypePagerAdapter getPagerAdapter(FrameTypesFragment fragment) {
        return fragment.pagerAdapter;
    }

    public static FrameTypesFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        FrameTypesFragment fragment = new FrameTypesFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
