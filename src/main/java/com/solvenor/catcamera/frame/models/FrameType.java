/*
 * A Parcelable group of Frame objects with a name and an int position. writeToParcel writes the
 * name, then the frames as a typed list, then the position. The parcel constructor reads them back
 * in that order and rebuilds each frame through Frame.CREATOR.
 */
package com.solvenor.catcamera.frame.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FrameType implements Parcelable {
    private String name;
    private List<Frame> list;
    private int position;

    public FrameType() {
    }

    public FrameType(String name, List<Frame> list, int position) {
        this.name = name;
        // The list is stored by reference, not copied, so the caller and getList share one list
        // and changes show through both.
        this.list = list;
        this.position = position;
    }


    public FrameType(Parcel in) {
        name = in.readString();
        // If a null list was written, writeTypedList records a length of -1 and
        // createTypedArrayList returns null. An empty list comes back as an empty ArrayList.
        list = in.createTypedArrayList(Frame.CREATOR);
        position = in.readInt();
    }

    public static final Creator<FrameType> CREATOR = new Creator<FrameType>() {
        @Override
        public FrameType createFromParcel(Parcel in) {
            return new FrameType(in);
        }

        @Override
        public FrameType[] newArray(int size) {
            return new FrameType[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Frame> getList() {
        return list;
    }

    public void setList(List<Frame> list) {
        this.list = list;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // Each element is written by its own Frame.writeToParcel. The list must be fully written
        // before the position int, or the reader would read the position from the wrong offset.
        dest.writeTypedList(list);
        dest.writeInt(position);
    }
}
