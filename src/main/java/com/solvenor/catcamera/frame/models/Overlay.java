package com.solvenor.catcamera.frame.models;

/**
 * One downloadable overlay of overlay_json: the file name it is saved under, its download URL and
 * its thumbnail URL.
 */
public class Overlay {
    private String name;
    private String full;
    private String thumb;

    public String getName() {
        return name;
    }

    public String getFull() {
        return full;
    }

    public String getThumb() {
        return thumb;
    }
}
