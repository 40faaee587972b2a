/*
 * Plain data holder for one background choice: a name, full and thumb strings, and a fromAssets
 * flag. Values come in through the four-argument constructor or the setters and are returned
 * exactly as stored.
 */
package com.solvenor.pastephoto.models;

public class Background {
    private String name;
    private String full;
    private String thumb;
    private boolean fromAssets;

    public String getFull() {
        return full;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public boolean isFromAssets() {
        return fromAssets;
    }

    public void setFromAssets(boolean fromAssets) {
        this.fromAssets = fromAssets;
    }

    public void setFull(String full) {
        this.full = full;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public Background() {
    }

    /**
     * Argument order is name, full, thumb; StickerIcon's constructor takes thumb before full, so
     * mixing the two up swaps those strings silently.
     */
    public Background(String name, String full, String thumb, boolean fromAssets) {
        this.name = name;
        this.full = full;
        this.thumb = thumb;
        this.fromAssets = fromAssets;
    }
}
