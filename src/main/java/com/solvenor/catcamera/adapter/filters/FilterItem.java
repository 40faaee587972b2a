package com.solvenor.catcamera.adapter.filters;

import android.graphics.Bitmap;

/**
 * One filter of filter_json: the file name of its lookup bitmap and the URL it is downloaded from.
 * Built-in filters have no bitmap name; their config is applied as it is.
 */
public class FilterItem {
    private String name;
    private String nameBitmap;
    private String config;
    private String thumbnail;
    private String path;
    private boolean pro;
    private transient Bitmap bitmap;

    public FilterItem(String name, String config) {
        this.name = name;
        this.config = config;
    }

    public String getName() {
        return name;
    }

    public String getNameBitmap() {
        return nameBitmap;
    }

    public String getConfig() {
        return config;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getPath() {
        return path;
    }

    /**
     * Marks a filter that comes from the stored JSON rather than the built-in list.
     */
    public void setPro(boolean pro) {
        this.pro = pro;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
