package com.darsh.multipleimageselect.models;

/**
 * A folder of photos on the device; cover is the path of its newest photo.
 */
public class Album {
    public String name;
    public String cover;

    public Album(String name, String cover) {
        this.name = name;
        this.cover = cover;
    }
}
