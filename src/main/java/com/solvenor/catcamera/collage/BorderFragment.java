/*
 * Shows the collage border panel. The starting value arrives through the fragment arguments, the
 * slider keeps it in the border field, and each change goes to the host activity when that
 * activity implements BorderListener. Colour clicks are passed to the host, which chooses the
 * colour.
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
 * Border panel: a slider for the gap around each photo and a button for the border colour, both
 * reported to a host that implements BorderListener.
 */
public class BorderFragment extends EditorFragment {
    /**
     * This Bundle key carries the starting border value, which survives re-creation of the
     * fragment.
     */
    public static final String ARG_BORDER = "border";

    /**
     * Set only when the host activity implements BorderListener; otherwise it stays null and
     * changes go unreported.
     */
    public BorderListener listener;
    /**
     * The slider's value, kept while the panel is closed.
     */
    public int border;

    public interface BorderListener {
        void onBorderChanged(int borderSize);

        void onBorderColorClicked();
    }

    /**
     * The value is passed through the arguments because the framework re-creates fragments with
     * the no-argument constructor and restores their arguments.
     */
    public static BorderFragment newInstance(int border) {
        BorderFragment fragment = new BorderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_BORDER, border);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BorderListener) {
            listener = (BorderListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be made with newInstance, or getArguments returns null here. The value
        // is read once, so later view rebuilds use the border field.
        border = getArguments().getInt(ARG_BORDER);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collage_border, container, false);
        SeekBar borderBar = view.findViewById(R.id.collage_border_bar);
        // Set before the listener, so showing the panel changes nothing.
        borderBar.setProgress(border);
        borderBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Storing the progress means a rebuilt view starts the slider at the last value
                // the user chose.
                border = progress;
                // fromUser is not checked, so progress set in code after this listener is attached
                // is reported too.
                if (listener != null) listener.onBorderChanged(progress);
            }
        });
        view.findViewById(R.id.collage_border_color).setOnClickListener(v -> {
            // The panel only reports the click; the host picks the colour.
            if (listener != null) listener.onBorderColorClicked();
        });
        return view;
    }
}
