// Stands in for the management SDK's Bluetooth connection to a device (a device): it never connects, every request fails.
package com.estimote.mgmtsdk.connection.api;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.feature.settings.DeviceSettingBuilder;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;

public class DeviceConnection implements DeviceConnectionInternal {
    private static final String UNAVAILABLE = "Bluetooth connections to devices are not available";

    public interface CheckFirmwareCallback {
        void onDeviceUpToDate(com.estimote.coresdk.cloud.model.DeviceFirmware firmware);

        void onDeviceNeedsUpdate(com.estimote.coresdk.cloud.model.DeviceFirmware firmware);

        void onError(DeviceConnectionException exception);
    }

    public interface FirmwareUpdateCallback {
        void onSuccess();

        void onProgress(float progress, String message);

        void onFailure(DeviceConnectionException exception);
    }

    private final ConfigurableDevice device;
    private final DeviceSettingBuilder settings = new DeviceSettingBuilder(this);

    public DeviceConnection(ConfigurableDevice device) {
        this.device = device;
    }

    @Override public ConfigurableDevice getDevice() {
        return device;
    }

    public DeviceSettingBuilder getSettings() {
        return settings;
    }

    public void connect(DeviceConnectionCallback callback) {
        // connect reports onConnectionFailed at once and never opens a link, unlike the SDK's
        // DeviceConnection, which tries a Bluetooth connection to the device and calls onConnected
        // when it succeeds.
        callback.onConnectionFailed(new DeviceConnectionException(UNAVAILABLE));
    }

    public boolean isConnected() {
        return false;
    }

    public void close() {
    }

    @Override public void readProperty(PropertyId<?> propertyId, Protocol.ReadCallback callback) {
        callback.onFailure(new DeviceConnectionException(UNAVAILABLE));
    }

    @Override public void writeProperty(PropertyId<?> propertyId, byte[] data, Protocol.WriteCallback callback) {
        callback.onFailure(new DeviceConnectionException(UNAVAILABLE));
    }

    @Override public void reauthorizeDevice(DeviceConnectionCallback callback) {
        callback.onConnectionFailed(new DeviceConnectionException(UNAVAILABLE));
    }
}
