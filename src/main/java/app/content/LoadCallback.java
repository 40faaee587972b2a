/*
 * Callback that reports only whether a load succeeded or failed.
 */
package app.content;

public interface LoadCallback {
    void onSuccess();

    void onFailure();
}
