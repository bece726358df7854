package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps the last network state read by refresh(). The state is shared by all instances, so one
 * instance can refresh it and another can read it.
 */
public class ConnectivityChecker {

    public static volatile boolean online = false;

    public Context context;

    public ConnectivityChecker(Context context) {
        this.context = context;
    }

    /**
     * Reads whether the active network is connected.
     */
    public void refresh() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        online = networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returns the state of the last refresh(); false before any refresh.
     */
    public boolean isOnline() {
        return online;
    }
}
