/*
 * Edits one text overlay. The TextInfo from the arguments is shown in an EditText and a row of
 * style buttons, and each change is reported to a host that implements TextEditListener. onClick
 * routes button taps by view id to handlers that tint the touched button with color_selected when
 * a style is on, or white when it is off. Underline, stroke and shadow live as bits of TextInfo's
 * text flag and italic as its own field. Colors and fonts are chosen in dialogs whose results go
 * only to the listener. onCreate must read textInfo before onViewCreated binds views, applies it
 * and wires the clicks.
 */
package app.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.flask.colorpicker.ColorPickerView;
import com.solvenor.pastephoto.R;
import com.solvenor.pastephoto.models.TextInfo;

import app.editor2.EditorFragment;
import dialogs.FontPickerDialog;

import java.io.IOException;
import java.util.ArrayList;

import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

public class TextEditFragment extends EditorFragment implements View.OnClickListener {
    public static final String TEXT_KEY = "text_key";
    /**
     * Read from the arguments in onCreate. The toggle methods change this object directly, and
     * applyTextInfo expects it to be non-null.
     */
    public TextInfo textInfo;
    /**
     * Set in onAttach only when the host context implements TextEditListener, so every call is
     * guarded.
     */
    public TextEditListener listener;
    public ImageView cancelButton;
    public ImageView backgroundColorButton;
    public ImageView textColorButton;
    public ImageView fontButton;
    public ImageView alignLeftButton;
    public ImageView alignCenterButton;
    public ImageView alignRightButton;
    public ImageView underlineButton;
    public ImageView italicButton;
    public ImageView strokeButton;
    public ImageView shadowButton;
    public EditText textEditor;

    /**
     * fontList and fontNames are filled together by loadFonts, so index i in fontNames names the
     * typeface at i in fontList. They are filled on the first pickFont.
     */
    public ArrayList<Typeface> fontList = new ArrayList<>();
    public ArrayList<String> fontNames = new ArrayList<>();

    public TextEditFragment() {
    }

    public static TextEditFragment newInstance(TextInfo textInfo) {
        Bundle args = new Bundle();
        // TextInfo is Parcelable, which lets it travel in the argument bundle and be restored in
        // onCreate.
        args.putParcelable(TEXT_KEY, textInfo);
        TextEditFragment fragment = new TextEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only looks views up. Initial state and click wiring come later, from applyTextInfo and
     * bindClickListeners.
     */
    public final void bindViews(View view) {
        cancelButton = view.findViewById(R.id.btn_text_cancel);
        backgroundColorButton = view.findViewById(R.id.btn_background_color);
        textColorButton = view.findViewById(R.id.btn_text_color);
        fontButton = view.findViewById(R.id.btn_font);
        underlineButton = view.findViewById(R.id.btn_underline);
        italicButton = view.findViewById(R.id.btn_italic);
        strokeButton = view.findViewById(R.id.btn_stroke);
        shadowButton = view.findViewById(R.id.btn_shadow);
        alignLeftButton = view.findViewById(R.id.btn_align_left);
        alignCenterButton = view.findViewById(R.id.btn_align_center);
        alignRightButton = view.findViewById(R.id.btn_align_right);
        textEditor = view.findViewById(R.id.edit_text);
    }

    /**
     * Adds every file under assets/fonts, using the name cut at its last dot as the label; for
     * example, Serif-Bold.ttf is listed as Serif-Bold. Each asset name is expected to carry an
     * extension for that cut.
     */
    public final void loadFonts() {
        AssetManager am = getActivity().getAssets();
        try {
            String[] listFonts = am.list("fonts");
            if (listFonts == null) {
                return;
            }
            for (String fontName : listFonts) {
                fontNames.add(fontName.substring(0, fontName.lastIndexOf('.')));
                fontList.add(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + fontName));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onCancelClicked() {
        if (listener != null) {
            listener.onCancelled();
        }
    }

    /**
     * The three alignment handlers share one pattern: tint the chosen button, reset the other two
     * to white, then notify. Unlike the toggles, they do not write textInfo.
     */
    public void alignCenterClicked() {
        int selectedColor = getContext().getResources().getColor(R.color.color_selected);
        alignCenterButton.setColorFilter(selectedColor);
        alignLeftButton.setColorFilter(Color.WHITE);
        alignRightButton.setColorFilter(Color.WHITE);
        if (listener != null) {
            listener.onAlignmentChanged(Layout.Alignment.ALIGN_CENTER);
        }
    }

    public void alignLeftClicked() {
        int selectedColor = getContext().getResources().getColor(R.color.color_selected);
        alignLeftButton.setColorFilter(selectedColor);
        alignCenterButton.setColorFilter(Color.WHITE);
        alignRightButton.setColorFilter(Color.WHITE);
        if (listener != null) {
            // ALIGN_NORMAL is the left button's alignment, and ALIGN_OPPOSITE is the right
            // button's.
            listener.onAlignmentChanged(Layout.Alignment.ALIGN_NORMAL);
        }
    }

    public void alignRightClicked() {
        int selectedColor = getContext().getResources().getColor(R.color.color_selected);
        alignRightButton.setColorFilter(selectedColor);
        alignLeftButton.setColorFilter(Color.WHITE);
        alignCenterButton.setColorFilter(Color.WHITE);
        if (listener != null) {
            listener.onAlignmentChanged(Layout.Alignment.ALIGN_OPPOSITE);
        }
    }

    /**
     * Opens a color wheel seeded with the current background color. OK only passes the pick to the
     * listener; textInfo and the button tint change only when onBackgroundColorChanged is later
     * called.
     */
    public void pickBackgroundColor() {
        if (getContext() == null) {
            return;
        }
        ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(getContext());

        builder.setTitle(R.string.pick_color)
                .initialColor(textInfo.getBackgroundColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(android.R.string.ok, new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        if (listener != null) {
                            listener.onBackgroundColorSelected(selectedColor);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TextEditListener) {
            this.listener = (TextEditListener) context;
        }
    }

    /**
     * Each of the eleven buttons wired in bindClickListeners has a branch here. Taps from any
     * other id do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_text_cancel) {
            onCancelClicked();
        } else if (id == R.id.btn_background_color) {
            pickBackgroundColor();
        } else if (id == R.id.btn_text_color) {
            pickTextColor();
        } else if (id == R.id.btn_font) {
            pickFont();
        } else if (id == R.id.btn_align_left) {
            alignLeftClicked();
        } else if (id == R.id.btn_align_center) {
            alignCenterClicked();
        } else if (id == R.id.btn_align_right) {
            alignRightClicked();
        } else if (id == R.id.btn_underline) {
            toggleUnderline();
        } else if (id == R.id.btn_italic) {
            toggleItalic();
        } else if (id == R.id.btn_stroke) {
            toggleStroke();
        } else if (id == R.id.btn_shadow) {
            toggleShadow();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.textInfo = getArguments().getParcelable(TEXT_KEY);

        }
    }

    /**
     * applyTextInfo must follow bindViews because it tints the bound buttons. It also depends on
     * textInfo having been read in onCreate.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        applyTextInfo();
        bindClickListeners();

    }

    /**
     * Underline is bit 0x20 of the text flag. The XOR flips only that bit, e.g. 0x28 (underline
     * and shadow) becomes 0x08. applyTextInfo reads the same bits: 0x20 underline, 0x10 stroke, 8
     * shadow.
     */
    public void toggleUnderline() {
        int textFlag = textInfo.getTextFlag();
        textFlag = textFlag ^ 0x20;
        boolean underline = (textFlag & 0x20) != 0;
        textInfo.setTextFlag(textFlag);
        int color = Color.WHITE;
        if (underline) {
            color = getResources().getColor(R.color.color_selected);
        }
        underlineButton.setColorFilter(color);
        if (listener != null) {
            listener.onUnderlineChanged();
        }
    }

    /**
     * Fonts load on first use, or again if an earlier load produced none. Only OK reports a font,
     * and a null selection reports nothing.
     */
    public void pickFont() {
        if (fontNames.size() == 0) {
            loadFonts();
        }
        final FontPickerDialog dialog = new FontPickerDialog(getContext());
        dialog.setTitle(R.string.pick_text_font);
        dialog.setFonts(fontNames, fontList)
                .setOnFontSelectedListener(new FontPickerDialog.FontSelectListener() {
                    @Override
                    public void onTypefaceSelected(Typeface fontType) {
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Typeface typeface = dialog.getSelectedTypeface();
                        if (typeface == null) {
                            return;
                        }
                        if (listener != null) {
                            listener.onFontSelected(typeface);
                        }
                    }
                });
        dialog.create().show();
    }

    /**
     * Italic is a separate boolean rather than a flag bit, but it follows the same flip, store,
     * retint and notify steps.
     */
    public void toggleItalic() {
        boolean italic = !textInfo.isItalic();
        textInfo.setItalic(italic);
        int color = Color.WHITE;
        if (italic) {
            color = getResources().getColor(R.color.color_selected);
        }
        italicButton.setColorFilter(color);
        if (listener != null) {
            listener.onItalicChanged();
        }
    }

    public void toggleShadow() {
        int textFlag = textInfo.getTextFlag();
        int shadowFlag = 8;
        // This uses the same XOR scheme as toggleUnderline, on bit 8. For example, a flag of 0x18
        // becomes 0x10, which turns shadow off and keeps stroke on.
        textFlag = textFlag ^ shadowFlag;
        boolean shadow = (textFlag & shadowFlag) != 0;
        textInfo.setTextFlag(textFlag);
        int color = Color.WHITE;
        if (shadow) {
            color = getResources().getColor(R.color.color_selected);
        }
        shadowButton.setColorFilter(color);
        if (listener != null) {
            listener.onShadowChanged();
        }
    }

    /**
     * This mirrors pickBackgroundColor for the text color. The pick reaches textInfo and the
     * button tint only through onTextColorChanged.
     */
    public void pickTextColor() {
        if (getContext() == null) {
            return;
        }

        ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(getContext());
        builder.setTitle(R.string.pick_color)
                .initialColor(textInfo.getTextColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(android.R.string.ok, new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        if (listener != null) {
                            listener.onTextColorSelected(selectedColor);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    public void toggleStroke() {
        int textFlag = textInfo.getTextFlag();
        int strokeFlag = 0x10;
        // Flips bit 0x10 alone. For example, 0x20 (underline only) becomes 0x30, with stroke now
        // on too.
        textFlag = textFlag ^ strokeFlag;
        boolean stroke = (textFlag & strokeFlag) != 0;
        textInfo.setTextFlag(textFlag);
        int color = Color.WHITE;
        if (stroke) {
            color = getResources().getColor(R.color.color_selected);
        }
        strokeButton.setColorFilter(color);
        if (listener != null) {
            listener.onStrokeChanged();
        }
    }

    /**
     * Does nothing while the fragment is not added, so textInfo also keeps its old color then.
     */
    public void onBackgroundColorChanged(int color) {
        if (isAdded()) {
            textInfo.setBackgroundColor(color);
            backgroundColorButton.setColorFilter(color);
        }
    }

    public final void applyTextInfo() {
        textEditor.setText(textInfo.getText());
        backgroundColorButton.setColorFilter(textInfo.getBackgroundColor());
        textColorButton.setColorFilter(textInfo.getTextColor());
        Layout.Alignment alignment = textInfo.getAlignment();
        // A missing alignment is treated as centered, so the center button gets the tint.
        if (alignment == null) {
            alignment = Layout.Alignment.ALIGN_CENTER;
        }
        // One selected color is reused for every active state. Inactive buttons get no tint here.
        int color = getContext().getResources().getColor(R.color.color_selected);
        switch (alignment) {
            case ALIGN_NORMAL:
                alignLeftButton.setColorFilter(color);
                break;
            case ALIGN_CENTER:
                alignCenterButton.setColorFilter(color);
                break;
            case ALIGN_OPPOSITE:
                alignRightButton.setColorFilter(color);
                break;
        }
        if (textInfo.isItalic()) {
            italicButton.setColorFilter(color);
        }
        // Same masks as the toggles: 0x20 for underline, 0x10 for stroke and 8 for shadow. A flag
        // of 0x30, for example, lights underline and stroke.
        int textFlag = textInfo.getTextFlag();
        boolean underline = (textFlag & 0x20) != 0;
        if (underline) {
            underlineButton.setColorFilter(color);
        }
        boolean stroke = (textFlag & 0x10) != 0;
        if (stroke) {
            strokeButton.setColorFilter(color);
        }
        boolean shadow = (textFlag & 8) != 0;
        if (shadow) {
            shadowButton.setColorFilter(color);
        }

        // The watcher is added after setText, so loading the initial text does not fire
        // onTextEdited.
        textEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    // Sends the whole current text on each change, not just the changed span, and
                    // textInfo's own text is not updated here.
                    listener.onTextEdited(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public final void bindClickListeners() {
        cancelButton.setOnClickListener(this);
        backgroundColorButton.setOnClickListener(this);
        textColorButton.setOnClickListener(this);
        fontButton.setOnClickListener(this);
        alignLeftButton.setOnClickListener(this);
        alignCenterButton.setOnClickListener(this);
        alignRightButton.setOnClickListener(this);
        underlineButton.setOnClickListener(this);
        italicButton.setOnClickListener(this);
        strokeButton.setOnClickListener(this);
        shadowButton.setOnClickListener(this);

    }

    /**
     * Does nothing while the fragment is not added. When it is added, the stored text color and
     * the button tint are updated together.
     */
    public void onTextColorChanged(int color) {
        if (isAdded()) {
            textInfo.setTextColor(color);
            textColorButton.setColorFilter(color);
        }
    }

    /**
     * The four style callbacks that take no arguments carry no value. The new state for them is
     * held in this fragment's textInfo.
     */
    public interface TextEditListener {
        void onTextEdited(String text);

        void onTextColorSelected(int color);

        void onBackgroundColorSelected(int color);

        void onAlignmentChanged(Layout.Alignment alignment);

        void onCancelled();

        void onFontSelected(Typeface typeface);

        void onUnderlineChanged();

        void onItalicChanged();

        void onStrokeChanged();

        void onShadowChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_edit_layout, container, false);
    }

}
