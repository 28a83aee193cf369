package fensaza.library;

import android.content.Context;
import android.text.TextUtils;

import fensaza.net.Network;

public class DeviceInfo {

    /**
     * True when the device has no connection or no address but the loopback one, so no server
     * check can be made from it.
     */
    public static boolean isLocalIp(Context context) {
        return !new Network(context).isConnect() || TextUtils.isEmpty(Utilities.getLocalIpAddress());
    }
}
