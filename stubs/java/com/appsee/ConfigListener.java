// Stand-in for the Appsee SDK's ConfigListener: told of the device's network state.
package com.appsee;

interface ConfigListener {
    void onNetworkState(boolean connected, boolean primary);

    void onFlagUpdated(boolean enabled);
}
