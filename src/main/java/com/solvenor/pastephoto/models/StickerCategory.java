/*
 * Groups sticker icons under a named category with its own Drawable, keeping whatever StickerIcon
 * list the constructor or setList received.
 */
package com.solvenor.pastephoto.models;

import android.graphics.drawable.Drawable;

import java.util.List;

public class StickerCategory {
    private String name;
    private Drawable drawable;
    private List<StickerIcon> list;

    public StickerCategory(String name, Drawable drawable, List<StickerIcon> list) {
        this.name = name;
        this.drawable = drawable;
        this.list = list;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * Returns the same list object that was stored, not a copy, so changes made through it show up
     * in the category.
     */
    public List<StickerIcon> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setList(List<StickerIcon> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }

    public StickerCategory() {
    }

}
