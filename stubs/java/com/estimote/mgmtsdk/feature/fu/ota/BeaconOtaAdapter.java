// Stands in for the management SDK's over-the-air update of a characteristic-protocol beacon (a device): it fails, no device answers.
package com.estimote.mgmtsdk.feature.fu.ota;

import android.content.Context;
import com.estimote.coresdk.cloud.model.DeviceFirmware;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.feature.fu.FirmwareUpdater;

public class BeaconOtaAdapter implements FirmwareUpdater {
    private final Context context;

    public BeaconOtaAdapter(Context context) {
        this.context = context;
    }

    @Override public void updateFirmware(DeviceConnectionInternal connection, DeviceFirmware currentDeviceFirmware,
                                         DeviceConnection.FirmwareUpdateCallback callback) {
        // Fails at once, where the SDK would run the beacon's over-the-air update through the
        // connection.
        callback.onFailure(new DeviceConnectionException("Bluetooth connections to devices are not available"));
    }

    @Override public void checkFirmware(DeviceId deviceId, DeviceFirmware currentDeviceFirmware,
                                        DeviceConnection.CheckFirmwareCallback callback) {
        callback.onError(new DeviceConnectionException("Bluetooth connections to devices are not available"));
    }
}
