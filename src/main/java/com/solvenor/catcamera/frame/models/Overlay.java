package com.solvenor.catcamera.frame.models;

/**
 * One downloadable overlay of overlay_json: the file name it is saved under, its
 * thumbnail URL and its download URL.
 */
public class Overlay {
    private String name;
    private String thumb;
    private String full;

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getFull() {
        return full;
    }
}
