package ratio;

/**
 * One entry of the ratio strip: its label and the width to height ratio it sets.
 */
public class CropRatio {
    public final String label;
    public final int ratioX;
    public final int ratioY;

    public CropRatio(String label, int ratioX, int ratioY) {
        this.label = label;
        this.ratioX = ratioX;
        this.ratioY = ratioY;
    }

    public int getRatioX() {
        return ratioX;
    }

    public int getRatioY() {
        return ratioY;
    }
}
