// Stands in for the management SDK's provider of device connections (a device): ready at once, hands out connections that never connect.
package com.estimote.mgmtsdk.connection.api;

import android.content.Context;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

public class DeviceConnectionProvider {
    public interface ConnectionProviderCallback {
        void onConnectedToService();
    }

    private final Context context;

    public DeviceConnectionProvider(Context context) {
        this.context = context;
    }

    public void connectToService(ConnectionProviderCallback callback) {
        callback.onConnectedToService();
    }

    public DeviceConnection getConnection(ConfigurableDevice device) {
        return new DeviceConnection(device);
    }
}
