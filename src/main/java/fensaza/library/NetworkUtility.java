/*
 * Tracks the device's network type between startMonitoring and stopMonitoring. A connectivity
 * receiver registered on the given context refreshes the stored status on each broadcast and hands
 * the old and new status to the listener, if one is set. The stored status is seeded when
 * monitoring starts, so the first callback's "before" is the type at that moment; a broadcast
 * without a real change gives equal values.
 */
package fensaza.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import fensaza.net.Network;

/**
 * Watches connectivity while monitoring and reports every connectivity broadcast to the
 * listener with the status before it and the status now.
 */
public class NetworkUtility {

    public interface NetworkChangeEventListener {
        void onChangeNetworkStatus(Network.STATUS before, Network.STATUS cur);
    }

    private final Context context;
    private final Network network;
    private NetworkChangeEventListener listener;
    private Network.STATUS status;
    /**
     * Makes repeated start or stop calls do nothing; unregistering a receiver that is not
     * registered would throw.
     */
    private boolean monitoring = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Network.STATUS before = status;
            status = network.getNetworkType();
            if (listener != null) {
                listener.onChangeNetworkStatus(before, status);
            }
        }
    };

    public NetworkUtility(Context context) {
        this.context = context;
        this.network = new Network(context);
    }

    public void setNetworkChangeEventListener(NetworkChangeEventListener listener) {
        this.listener = listener;
    }

    public void startMonitoring() {
        if (monitoring) return;
        status = network.getNetworkType();
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        monitoring = true;
    }

    public void stopMonitoring() {
        if (!monitoring) return;
        context.unregisterReceiver(receiver);
        monitoring = false;
    }
}
