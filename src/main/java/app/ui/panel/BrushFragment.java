/*
 * Shows a brush panel with a size seek bar, a brush list and a live brush preview, and reports
 * changes to the hosting activity through BrushListener. The host is taken in onAttach, the list
 * adapter is built in onCreate, and onViewCreated wires both to the views, relying on that
 * lifecycle order. Size changes, brush picks and the done button all go straight to the host. The
 * fragment keeps no brush state of its own beyond the DrawingView reference it borrows from the
 * host.
 */
package app.ui.panel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.raed.drawingview.BrushView;
import com.raed.drawingview.DrawingView;
import com.solvenor.catcamera.R;

import app.editor2.EditorFragment;
import brush.BrushPanelAdapter;

public class BrushFragment extends EditorFragment {

    /**
     * Set in onAttach only when the host context implements BrushListener; otherwise it stays
     * null.
     */
    public BrushListener listener;

    public SeekBar sizeBar;
    public BrushView brushPreview;
    public RecyclerView brushList;

    public DrawingView drawingView;

    public BrushPanelAdapter brushAdapter;

    /**
     * Forwards every progress change to the host as the raw seek bar value, whether it comes from
     * a drag or from setSizeProgress.
     */
    public SeekBar.OnSeekBarChangeListener sizeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            listener.onBrushSizeChanged(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * The adapter reports the picked brush as an alpha value, which is passed on unchanged as the
     * brush opacity.
     */
    public BrushPanelAdapter.BrushSelectListener brushSelectListener = new BrushPanelAdapter.BrushSelectListener() {
        @Override
        public void onBrushSelected(int alpha) {
            listener.onBrushOpacityChanged(alpha);
        }
    };

    public static BrushFragment newInstance() {
        BrushFragment fragment = new BrushFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_panel_brush, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

        view.findViewById(R.id.fpb_tv_done).setOnClickListener(this::onClickDone);

        sizeBar.setOnSeekBarChangeListener(sizeChangeListener);
        brushList.setAdapter(brushAdapter);

        // The host supplies the DrawingView the preview draws against. Brush 1 is selected on it
        // here, matching the brush type 1 given to the adapter in onCreate.
        if (listener != null) {
            drawingView = listener.getDrawingView();
            brushPreview.setDrawingView(drawingView);
            drawingView.getBrushSettings().setSelectedBrush(1);
        } else {
            brushPreview.setDrawingView(null);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BrushListener) {
            listener = (BrushListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, which runs before onViewCreated, so the adapter exists when the list
        // is bound. It is kept across view recreation because onCreate does not run again then.
        brushAdapter = new BrushPanelAdapter(getContext());
        brushAdapter.setSelectListener(brushSelectListener);
        brushAdapter.setBrushType(1);
    }

    public final void bindViews(View view) {
        sizeBar = view.findViewById(R.id.fpb_sb_size);
        brushPreview = view.findViewById(R.id.fpb_brush_view);
        brushList = view.findViewById(R.id.fp_brush_list);
    }

    private void onClickDone(View view) {
        onDoneClicked();
    }

    public void onDoneClicked() {
        listener.onBrushTapped();
    }

    /**
     * Setting progress in code fires sizeChangeListener when the value actually changes, so the
     * host also hears about it.
     */
    public void setSizeProgress(int progress) {
        sizeBar.setProgress(progress);
    }

    public interface BrushListener {
        DrawingView getDrawingView();

        void onBrushTapped();

        void onBrushSizeChanged(int progress);

        void onBrushOpacityChanged(int opacity);
    }
}
