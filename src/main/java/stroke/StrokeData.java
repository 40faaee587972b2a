package stroke;

/**
 * Points of one part of a stroke as x,y pairs. Type 0 starts a stroke, 1 continues it and 2 ends
 * it.
 */
public class StrokeData {

    public float[] points;
    public int count;
    public int type;

    public StrokeData(int type, float[] points, int count) {
        this.type = type;
        this.points = points;
        this.count = count;
    }

    /**
     * Number of floats in points that are used.
     */
    public int getCount() {
        return count;
    }

    public int getType() {
        return type;
    }
}
