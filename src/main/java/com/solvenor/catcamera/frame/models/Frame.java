/*
 * A Parcelable holder of three strings, name, full and thumbnail, with setters that allow later
 * change. The parcel constructor and writeToParcel handle the strings in the same order, so a
 * Frame written to a parcel comes back with each field in its place.
 */
package com.solvenor.catcamera.frame.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Frame implements Parcelable {
    private String name;
    private String full;
    private String thumbnail;

    public Frame() {
    }

    public Frame(String name, String full, String thumbnail) {
        this.name = name;
        this.full = full;
        this.thumbnail = thumbnail;
    }

    /**
     * The read order must match writeToParcel exactly. Reordering only one side would silently
     * swap values, for example name with full.
     */
    public Frame(Parcel in) {
        name = in.readString();
        full = in.readString();
        thumbnail = in.readString();
    }

    /**
     * FrameType passes this CREATOR to createTypedArrayList so that each list element is rebuilt
     * through the parcel constructor.
     */
    public static final Creator<Frame> CREATOR = new Creator<Frame>() {
        @Override
        public Frame createFromParcel(Parcel in) {
            return new Frame(in);
        }

        @Override
        public Frame[] newArray(int size) {
            return new Frame[size];
        }
    };

    public String getFull() {
        return full;
    }

    public void setFull(String full) {
        this.full = full;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(full);
        dest.writeString(thumbnail);
    }


    /**
     * Prints one field per line. Unset fields show as "null", since string concatenation turns
     * null into that text.
     */
    @Override
    public String toString() {
        return "name:"+name+"\n"+
                "full:"+full+"\n"+
                "thumbnail:"+thumbnail;
    }
}
