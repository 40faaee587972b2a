package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import app.util.ResourceManager;

/**
 * Network state for the ads and the app.
 */
public class NetworkUtils {

    public interface NetworkListener {
        void onNetworkChanged(boolean isConnected, Network network);
    }

    public static boolean isNetworkAvailable(Context context) {
        return ResourceManager.isNetworkAvailable(context);
    }

    /**
     * Reports each network that comes or goes to the listener; with notifyNow, the current state
     * is reported at once as well.
     */
    public static void registerNetworkCallback(Context context, boolean notifyNow, NetworkListener listener) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return;
        }
        if (notifyNow) {
            listener.onNetworkChanged(isNetworkAvailable(context), manager.getActiveNetwork());
        }
        manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                listener.onNetworkChanged(true, network);
            }

            @Override
            public void onLost(Network network) {
                listener.onNetworkChanged(false, network);
            }
        });
    }
}
