/*
 * Hosts a TransformToolsView and passes each transform action it reports to the hosting activity
 * through TransformListener.
 */
package app.ui.panel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvenor.catcamera.R;
import com.solvenor.catcamera.widget.TransformToolsView;

import app.editor2.EditorFragment;
import transform.TransformAction;

public class TransformFragment extends EditorFragment implements TransformToolsView.TransformToolsListener {

    public TransformToolsView toolsView;
    /**
     * Set in onAttach only when the host implements TransformListener. If it stays null, actions
     * are dropped.
     */
    public TransformListener listener;

    public static TransformFragment newInstance() {
        TransformFragment fragment = new TransformFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_panel_transform, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolsView = view.findViewById(R.id.layout_transform);
        // The fragment registers itself, so every tool tap arrives in onTransformAction.
        toolsView.setOnTransformToolsViewClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TransformListener) {
            listener = (TransformListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onTransformAction(TransformAction action) {
        if (listener != null){
            listener.onTransformToolSelected(action);
        }
    }

    public interface TransformListener{
        void onTransformToolSelected(TransformAction action);
    }
}
