/*
 * Holds the current picks in one process-wide list shared by the picker screens. getImages returns
 * the live list itself, so callers see every later add, remove and clear.
 */
package com.darsh.multipleimageselect.helpers;

import com.darsh.multipleimageselect.models.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos picked so far, in pick order; the same photo may be picked more than once.
 */
public class ImagesCache {
    public static ImagesCache instance;
    private final List<Image> images = new ArrayList<>();

    /**
     * The instance is created on the first call, with no synchronization around its creation.
     */
    public static ImagesCache getInstance() {
        if (instance == null) {
            instance = new ImagesCache();
        }
        return instance;
    }

    public List<Image> getImages() {
        return images;
    }

    /**
     * Matches by path rather than by object, so a photo rebuilt from a parcel still matches.
     */
    public boolean contains(String path) {
        for (Image image : images) {
            if (image.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    public void add(Image image) {
        images.add(image);
    }

    /**
     * Removes by index in pick order; the position must be within the list.
     */
    public void remove(int position) {
        images.remove(position);
    }

    public void clear() {
        images.clear();
    }
}
