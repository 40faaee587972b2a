/*
 * Runnable that BackgroundListFragment posts to the UI thread once its worker load has ended. It
 * hides the progress bar and hands the loaded list to the grid adapter.
 */
package app.editor;

import android.view.View;

public class LoadCompleteTask implements Runnable {
    public final BackgroundListFragment fragment;


    public LoadCompleteTask(BackgroundListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        BackgroundListFragment.getProgressBar(fragment).setVisibility(View.GONE);
        // Hands over the fragment's own list object, the one the worker thread filled.
        BackgroundListFragment.getAdapter(fragment).setBackgrounds(BackgroundListFragment.getBackgrounds(fragment));
    }
}
