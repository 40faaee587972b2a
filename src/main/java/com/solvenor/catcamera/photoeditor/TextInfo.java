/*
 * Holds a text sticker's content and styling as a Parcelable, so it can be passed through a
 * Parcel, for example between Android components. An instance is built from a TextSticker, rebuilt
 * from a Parcel, or created empty and filled by the setters. writeToParcel and the Parcel
 * constructor must keep the same field order: text, textSize, textColor, bold as a byte, then
 * backgroundColor.
 */
package com.solvenor.catcamera.photoeditor;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;

import com.xiaopo.flying.sticker.TextSticker;

public class TextInfo implements Parcelable {
    public String text;
    public int textSize;
    public int textColor;
    public int backgroundColor;
    public boolean bold;
    public Layout.Alignment alignment;

    /**
     * Copies the sticker's current state; alignment is taken from getTextAlign.
     */
    public TextInfo(TextSticker textSticker) {
        this.text = textSticker.getText();
        this.textSize = textSticker.getBackgroundColor();
        this.textColor = textSticker.getTextColor();
        this.bold = textSticker.getStyleFlags() == 2;
        this.alignment = textSticker.getTextAlign();
        this.backgroundColor = textSticker.getBackgroundColor();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances; it hands the Parcel
     * to the Parcel constructor.
     */
    public static final Creator<TextInfo> CREATOR = new Creator<TextInfo>() {
        @Override
        public TextInfo createFromParcel(Parcel in) {
            return new TextInfo(in);
        }

        @Override
        public TextInfo[] newArray(int size) {
            return new TextInfo[size];
        }
    };

    // The alignment is not written to the parcel.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeInt(this.textSize);
        dest.writeInt(this.textColor);
        // The boolean is stored as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (this.bold ? 1 : 0));
        dest.writeInt(this.backgroundColor);
    }

    public TextInfo() {
    }

    /**
     * Reads in the same order writeToParcel wrote, so the two must change together; after
     * unparceling, alignment stays null because nothing here sets it.
     */
    public TextInfo(Parcel in) {
        this.text = in.readString();
        this.textSize = in.readInt();
        this.textColor = in.readInt();
        // Any nonzero byte is read as true.
        this.bold = in.readByte() != 0;
        this.backgroundColor = in.readInt();
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
