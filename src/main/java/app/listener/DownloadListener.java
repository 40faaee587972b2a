package app.listener;

/**
 * Progress of one file download, reported on the main thread.
 */
public interface DownloadListener {
    void onStart();

    void onProgress(int progress);

    void onCompleted();

    void onFailed(boolean noNetwork, String message);
}
