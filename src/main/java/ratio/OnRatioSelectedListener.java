package ratio;

/**
 * Told which entry of the crop screen's ratio strip was tapped; 0 is the free ratio.
 */
public interface OnRatioSelectedListener {
    void onRatioSelected(int position);
}
