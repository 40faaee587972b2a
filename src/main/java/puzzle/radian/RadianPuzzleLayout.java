package puzzle.radian;

import com.xiaopo.flying.puzzle.PuzzleLayout;

/**
 * A layout whose corner rounding is a fraction of its shapes' size rather than pixels. setRadian
 * only stores the fraction; it takes effect at the next layout or updateLayout.
 */
public abstract class RadianPuzzleLayout implements PuzzleLayout {
    /**
     * 0 gives sharp corners and 1 rounds a square into a circle.
     */
    public float radian;

    public void setRadian(float radian) {
        this.radian = radian;
    }

    /**
     * Applies the radian to the shapes where they are laid out now.
     */
    public abstract void updateLayout();
}
