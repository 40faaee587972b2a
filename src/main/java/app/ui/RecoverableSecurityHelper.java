package app.ui;

import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * The action that asks the user to allow what a RecoverableSecurityException refused.
 */
public final class RecoverableSecurityHelper {
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static RemoteAction getRemoteAction(RecoverableSecurityException e) {
        return e.getUserAction();
    }
}
