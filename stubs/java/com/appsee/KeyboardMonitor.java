// Stand-in for the Appsee SDK's KeyboardMonitor: watches the device's default network and tells its listener.
package com.appsee;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

class KeyboardMonitor {
    private static KeyboardMonitor instance;
    private ConfigListener listener;
    private boolean registered;

    static synchronized KeyboardMonitor getInstance() {
        if (instance == null) instance = new KeyboardMonitor();
        return instance;
    }

    synchronized void setListener(ConfigListener value) {
        listener = value;
        if (registered) return;
        ConnectivityManager connectivity = (ConnectivityManager) AppProvider.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) return;
        connectivity.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                ConfigListener l = listener;
                if (l != null) l.onNetworkState(true, DeviceInfo.getNetworkType() == RecordMode.WIFI);
            }

            @Override
            public void onLost(Network network) {
                ConfigListener l = listener;
                if (l != null) l.onNetworkState(false, false);
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                ConfigListener l = listener;
                if (l != null) l.onFlagUpdated(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
            }
        });
        registered = true;
    }

    private KeyboardMonitor() {
    }
}
