/*
 * Edits a TextInfo taken from its arguments, or a blank one. Text and alignment are written to
 * this local copy first and then sent to the host. The colour buttons only ask the host, which
 * calls setTextColor or setBackgroundColor back with the chosen colour. The font, style and add
 * buttons are only forwarded, and the local copy doesn't track them.
 */
package app.ui.panel;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvenor.catcamera.R;
import com.solvenor.catcamera.photoeditor.TextInfo;

import app.editor2.EditorFragment;

/**
 * Text panel for the selected text sticker: the text itself, its colour and background colour,
 * font, bold, italic, underline, strike-through, alignment, and a button for one more text. Every
 * change goes to the host's TextListener, which edits the sticker.
 */
public class TextFragment extends EditorFragment {

    public static final String ARG_TEXT_INFO = "text_info";

    /**
     * This is set only when the attached context is a TextListener. Otherwise it stays null, every
     * call to it is skipped, and edits stay in the panel.
     */
    public TextListener listener;
    /**
     * This is the panel's own copy, unparcelled from the arguments. Edits reach the sticker only
     * through the listener.
     */
    public TextInfo textInfo;

    /**
     * These views stay null until onViewCreated, which is why the colour setters check them before
     * use.
     */
    public EditText textInput;
    public View textColorView;
    public View backgroundColorView;

    public static TextFragment newInstance(TextInfo textInfo) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_TEXT_INFO, textInfo);
        TextFragment fragment = new TextFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TextListener) {
            listener = (TextListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or a missing parcel fall back to a new TextInfo, so the rest of the
        // class can use textInfo without null checks.
        textInfo = getArguments() != null ? getArguments().getParcelable(ARG_TEXT_INFO) : null;
        if (textInfo == null) textInfo = new TextInfo();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_panel_text, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textInput = view.findViewById(R.id.fpt_et_text);
        textColorView = view.findViewById(R.id.fpt_view_text_color);
        backgroundColorView = view.findViewById(R.id.fpt_view_background_color);
        // The sticker's text is put in before the watcher, so showing it is not reported as a change.
        textInput.setText(textInfo.getText());
        textColorView.setBackgroundColor(textInfo.getTextColor());
        backgroundColorView.setBackgroundColor(textInfo.getBackgroundColor());
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke sends the whole text, not just the change. The local copy is
                // updated first so it matches what the host receives.
                textInfo.setText(s.toString());
                if (listener != null) listener.onTextChanged(s.toString());
            }
        });
        view.findViewById(R.id.fpt_btn_color).setOnClickListener(v -> { if (listener != null) listener.onTextColorClicked(); });
        view.findViewById(R.id.fpt_btn_background).setOnClickListener(v -> { if (listener != null) listener.onTextBackgroundClicked(); });
        view.findViewById(R.id.fpt_btn_font).setOnClickListener(v -> { if (listener != null) listener.onFontClicked(); });
        view.findViewById(R.id.fpt_btn_bold).setOnClickListener(v -> { if (listener != null) listener.onBoldClicked(); });
        view.findViewById(R.id.fpt_btn_italic).setOnClickListener(v -> { if (listener != null) listener.onItalicClicked(); });
        view.findViewById(R.id.fpt_btn_underline).setOnClickListener(v -> { if (listener != null) listener.onUnderlineClicked(); });
        view.findViewById(R.id.fpt_btn_strike).setOnClickListener(v -> { if (listener != null) listener.onStrikeThroughClicked(); });
        // ALIGN_NORMAL and ALIGN_OPPOSITE mean start and end, so in right-to-left text the left
        // and right buttons align to the other side.
        view.findViewById(R.id.fpt_btn_align_left).setOnClickListener(v -> onAlignmentClicked(Layout.Alignment.ALIGN_NORMAL));
        view.findViewById(R.id.fpt_btn_align_center).setOnClickListener(v -> onAlignmentClicked(Layout.Alignment.ALIGN_CENTER));
        view.findViewById(R.id.fpt_btn_align_right).setOnClickListener(v -> onAlignmentClicked(Layout.Alignment.ALIGN_OPPOSITE));
        view.findViewById(R.id.fpt_btn_add).setOnClickListener(v -> { if (listener != null) listener.onAddTextClicked(); });
    }

    private void onAlignmentClicked(Layout.Alignment alignment) {
        // Alignment is stored locally at once, unlike the colours, which wait for the host to call
        // back.
        textInfo.setAlignment(alignment);
        if (listener != null) listener.onAlignmentChanged(alignment);
    }

    /**
     * Called by the host once the sticker has the new colour; the swatch follows it.
     */
    public void setTextColor(int color) {
        textInfo.setTextColor(color);
        if (textColorView != null) textColorView.setBackgroundColor(color);
    }

    public void setBackgroundColor(int color) {
        // As with the text colour, the host calls this after changing the sticker. Before the view
        // exists, only the local copy changes.
        textInfo.setBackgroundColor(color);
        if (backgroundColorView != null) backgroundColorView.setBackgroundColor(color);
    }

    /**
     * Each method reports a change or a button press from the panel. For the two colour requests,
     * the host is expected to call back into the panel with the result.
     */
    public interface TextListener {
        void onTextChanged(String text);

        void onTextColorClicked();

        void onTextBackgroundClicked();

        void onFontClicked();

        void onBoldClicked();

        void onItalicClicked();

        void onUnderlineClicked();

        void onStrikeThroughClicked();

        void onAlignmentChanged(Layout.Alignment alignment);

        void onAddTextClicked();
    }
}
