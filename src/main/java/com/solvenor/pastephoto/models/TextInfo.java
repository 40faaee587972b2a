/*
 * Snapshot of a text sticker's content and styling that can travel through Android Parcels. The
 * sticker constructor copies values out of a TextSticker. writeToParcel and the Parcel constructor
 * carry the text, the two colors, the italic flag and textFlag in one fixed order, and CREATOR
 * uses that order to rebuild instances.
 */
package com.solvenor.pastephoto.models;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;

import com.xiaopo.flying.sticker.TextSticker;

public class TextInfo implements Parcelable {
    private String text;
    private int backgroundColor;
    private int textColor;
    private boolean isItalic;
    private Layout.Alignment alignment;
    private int textFlag;

    public TextInfo(TextSticker sticker) {
        text = sticker.getText();
        backgroundColor = sticker.getBackgroundColor();
        textColor = sticker.getTextColor();
        // True only when the style flags equal Typeface.ITALIC exactly; a bold-italic sticker
        // (flags 3, not 2) records false.
        isItalic = sticker.getStyleFlags() == Typeface.ITALIC;
        alignment = sticker.getTextAlign();
        textFlag = sticker.getDecorations();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Fields must be written in the same order the Parcel constructor reads them; alignment is not
     * written, so a TextInfo rebuilt from a Parcel has a null alignment.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(text);
        out.writeInt(backgroundColor);
        out.writeInt(textColor);
        // The flag is stored as a byte, 1 for true and 0 for false.
        out.writeByte((byte) (isItalic ? 1 : 0));
        out.writeInt(textFlag);
    }

    public TextInfo() {
    }

    public TextInfo(Parcel in) {
        this.text = in.readString();
        this.backgroundColor = in.readInt();
        this.textColor = in.readInt();
        // Any non-zero byte reads back as italic.
        this.isItalic = in.readByte() != 0;
        this.textFlag = in.readInt();
    }

    public static final Parcelable.Creator<TextInfo> CREATOR = new Parcelable.Creator<TextInfo>() {
        public TextInfo createFromParcel(Parcel in) {
            return new TextInfo(in);
        }

        public TextInfo[] newArray(int size) {
            return new TextInfo[size];
        }
    };

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextFlag() {
        return textFlag;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setItalic(boolean italic) {
        isItalic = italic;
    }

    public boolean isItalic() {
        return isItalic;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextFlag(int textFlag) {
        this.textFlag = textFlag;
    }
}
