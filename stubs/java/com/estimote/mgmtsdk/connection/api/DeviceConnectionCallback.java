// Stands in for the management SDK's listener of a device connection's state.
package com.estimote.mgmtsdk.connection.api;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;

public interface DeviceConnectionCallback {
    void onConnected();

    void onDisconnected();

    void onConnectionFailed(DeviceConnectionException exception);
}
