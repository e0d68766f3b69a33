// Stands in for the core SDK's beacon service client (a device): the service is ready at once and discovery finds no device.
package com.estimote.coresdk.service;

import android.content.Context;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import java.util.List;

/**
 * Never calls the stored listener; connect calls back on the caller's thread before returning,
 * where the SDK waits for its service to bind.
 */
public class BeaconManager {
    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface ConfigurableDevicesListener {
        void onConfigurableDevicesFound(List<ConfigurableDevice> configurableDevices);
    }

    private final Context context;
    private ConfigurableDevicesListener configurableDevicesListener;
    private boolean discovering;

    public BeaconManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void connect(ServiceReadyCallback callback) {
        callback.onServiceReady();
    }

    public void disconnect() {
        discovering = false;
    }

    public void setConfigurableDevicesListener(ConfigurableDevicesListener listener) {
        this.configurableDevicesListener = listener;
    }

    public void startConfigurableDevicesDiscovery() {
        discovering = true;
    }

    public void stopConfigurableDevicesDiscovery() {
        discovering = false;
    }
}
