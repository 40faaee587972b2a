package com.solvenor.catcamera.adapter.filters;

/**
 * One filter of filter_json: the file name of its lookup bitmap and the URL it is downloaded from.
 */
public class FilterItem {
    private String nameBitmap;
    private String path;

    public String getNameBitmap() {
        return nameBitmap;
    }

    public String getPath() {
        return path;
    }
}
