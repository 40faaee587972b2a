/*
 * Editor panel with a transparency slider above a nested FrameTypesFragment of custom frames. The
 * slider starts at the transparency read from the arguments. It passes every progress change to
 * the host context when the host implements OnTransparencyChangedListener. refreshContent asks the
 * nested fragment to update its current page. It does nothing until onCreateView has created that
 * fragment.
 */
package com.solvenor.catcamera.frame;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentTransaction;

import app.editor2.EditorFragment;
import app.frame.ui.FrameTypesFragment;

import com.solvenor.catcamera.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TransparencyFragment extends EditorFragment {

    public OnTransparencyChangedListener listener;
    public SeekBar seekBar;
    public FrameTypesFragment contentFragment;

    public static final String ARG_TRANSPARENT = "transparent";
    public int transparency;


    public void refreshContent() {
        if (contentFragment != null) {
            contentFragment.notifyCurrentFragment();
        }
    }

    public static TransparencyFragment newInstance() {
        // No arguments are set here, so onCreate leaves transparency at 0 unless a caller adds
        // them.
        return new TransparencyFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnTransparencyChangedListener) {
            listener = (OnTransparencyChangedListener) context;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key reads as 0.
            transparency = getArguments().getInt(ARG_TRANSPARENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transparency, container, false);
        seekBar = view.findViewById(R.id.seek_bar_transparency);

        contentFragment = FrameTypesFragment.newInstance(FrameTypesFragment.TYPE_CUSTOM);
        FragmentTransaction fm = getChildFragmentManager().beginTransaction();
        // The child fragment manager ties the nested list to this fragment. replace leaves a
        // single list in the container when the view is created again.
        fm.replace(R.id.fragment_container, contentFragment);
        fm.commit();

        // The starting value is set before the change listener is attached, so it is not reported
        // to the host.
        seekBar.setProgress(transparency);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so progress set in code after this point is reported just
                // like a drag.
                if (listener != null) {
                    listener.onTransparencyChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        return view;
    }



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // After clearing, a recreated fragment reads transparency 0 in onCreate.
            getArguments().clear();
        }
    }

    public interface OnTransparencyChangedListener {
        void onTransparencyChanged(int transparency);
    }
}
