package fensaza.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The connection the device is on now.
 */
public class Network {

    public enum STATUS {
        WIFI,
        MOBILE,
        OFFLINE
    }

    private final ConnectivityManager connectivityManager;

    public Network(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Wi-Fi and wired connections are WIFI (no data charge); any other connection is MOBILE.
     */
    public STATUS getNetworkType() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return STATUS.OFFLINE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return STATUS.WIFI;
            default:
                return STATUS.MOBILE;
        }
    }

    public boolean isConnect() {
        return getNetworkType() != STATUS.OFFLINE;
    }
}
