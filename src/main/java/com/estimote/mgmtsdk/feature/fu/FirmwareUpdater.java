package com.estimote.mgmtsdk.feature.fu;

import com.estimote.coresdk.cloud.model.DeviceFirmware;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;

/**
 * Entry point for firmware updates. Progress, success and failure are reported through callbacks,
 * not return values.
 */
public interface FirmwareUpdater {

    /**
     * Updates firmware for device
     *
     * @param connection                    initialized connection to device
     * @param currentDeviceFirmware         current device firmware
     * @param firmwareUpdateStatusCallback  callback notifying about progress
     */
    void updateFirmware(DeviceConnectionInternal connection, DeviceFirmware currentDeviceFirmware, DeviceConnection.FirmwareUpdateCallback firmwareUpdateStatusCallback);

    /**
     * Compares currentDeviceFirmware with the firmware known for deviceId and reports the result
     * through the callback. Nothing is uploaded to the device.
     */
    void checkFirmware(DeviceId deviceId, final DeviceFirmware currentDeviceFirmware, final DeviceConnection.CheckFirmwareCallback callback);
}
