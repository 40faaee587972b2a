/*
 * Shows the collage corner-radius panel. It is built the same way as the border panel: the start
 * value comes from the arguments, is kept in the radian field while the panel is closed, and each
 * slider move goes to a host activity that implements CornerListener.
 */
package com.solvenor.catcamera.collage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvenor.catcamera.R;

import app.editor2.EditorFragment;
import listeners.SimpleSeekBarListener;

/**
 * Corner panel: a slider for the corner radius of the photos, reported to a host that implements
 * CornerListener.
 */
public class CornerFragment extends EditorFragment {
    /**
     * The starting radius travels under this key, so a re-created fragment gets it back.
     */
    public static final String ARG_RADIAN = "radian";

    /**
     * Stays null when the host activity does not implement CornerListener, and then radius changes
     * are not reported.
     */
    public CornerListener listener;
    /**
     * The slider's value, kept while the panel is closed.
     */
    public int radian;

    public interface CornerListener {
        void onCornerChanged(int radian);
    }

    /**
     * The framework re-creates fragments with the no-argument constructor, so the radius is passed
     * through the arguments rather than a constructor.
     */
    public static CornerFragment newInstance(int radian) {
        CornerFragment fragment = new CornerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_RADIAN, radian);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CornerListener) {
            listener = (CornerListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read only here, so the fragment must come from newInstance; later view
        // rebuilds keep whatever radian holds.
        radian = getArguments().getInt(ARG_RADIAN);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collage_corner, container, false);
        SeekBar cornerBar = view.findViewById(R.id.collage_corner_bar);
        // Set before the listener, so showing the panel changes nothing.
        cornerBar.setProgress(radian);
        cornerBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The field follows the slider, so the next onCreateView restores the last radius.
                radian = progress;
                // Every change is forwarded, whether it comes from the user or from code.
                if (listener != null) listener.onCornerChanged(progress);
            }
        });
        return view;
    }
}
