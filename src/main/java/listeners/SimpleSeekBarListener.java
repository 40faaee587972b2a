package listeners;

import android.widget.SeekBar;

/**
 * Seek bar listener for callers that only follow the progress.
 */
public abstract class SimpleSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
