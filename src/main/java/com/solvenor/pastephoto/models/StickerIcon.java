/*
 * Data holder for one sticker: name, thumb and full strings plus a fromAssets flag, set through
 * the constructor or setters and returned as stored.
 */
package com.solvenor.pastephoto.models;

public class StickerIcon {
    private String name;
    private String thumb;
    private String full;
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

    public StickerIcon() {
    }

    /**
     * Takes thumb before full, the reverse of Background's constructor; the no-argument form
     * leaves all three strings null and fromAssets false.
     */
    public StickerIcon(String name, String thumb, String full, boolean fromAssets) {
        this.name = name;
        this.thumb = thumb;
        this.full = full;
        this.fromAssets = fromAssets;
    }
}
