/*
 * Implements the FirmwareUpdater contract on top of DeviceFirmwareUpdater. updateFirmware builds a
 * fresh updater for each call, forwards its success and progress unchanged, and wraps each failure
 * in a DeviceConnectionException; the update runs asynchronously after start(). checkFirmware
 * performs only the cloud lookup and the same version comparison, reporting whether an update is
 * needed without downloading anything.
 */
package com.estimote.mgmtsdk.feature.fu.dfu;

import android.content.Context;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.DeviceFirmware;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.feature.fu.FirmwareUpdater;

/**
 * Facade implementing {@link FirmwareUpdater} on top of {@link DeviceFirmwareUpdater}
 */
public class DeviceFirmwareUpdaterAdapter implements FirmwareUpdater {

    /**
     * Passed to every updater that is created; it is null-checked by the DeviceFirmwareUpdater
     * constructor, not here.
     */
    private final Context context;

    public DeviceFirmwareUpdaterAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void updateFirmware(DeviceConnectionInternal connection, DeviceFirmware currentDeviceFirmware, final DeviceConnection.FirmwareUpdateCallback firmwareUpdateStatusCallback) {
        DeviceFirmwareUpdater deviceFirmwareUpdater = new DeviceFirmwareUpdater(context, currentDeviceFirmware, connection, new DeviceFirmwareUpdater.Callback() {
            @Override
            public void onSuccess() {
                firmwareUpdateStatusCallback.onSuccess();
            }

            @Override
            public void onProgress(float progress, String message) {
                firmwareUpdateStatusCallback.onProgress(progress, message);
            }

            @Override
            public void onFailure(EstimoteException e) {
                // Failures from every stage are rewrapped, so callers of updateFirmware receive
                // only DeviceConnectionException.
                firmwareUpdateStatusCallback.onFailure(new DeviceConnectionException(e));
            }
        });
        deviceFirmwareUpdater.start();
    }

    @Override
    public void checkFirmware(DeviceId deviceId, final DeviceFirmware currentDeviceFirmware, final DeviceConnection.CheckFirmwareCallback callback) {
        InternalEstimoteCloud.getInstance().getFirmwareV2(deviceId, new CloudCallback<DeviceFirmware>() {
            @Override
            public void success(DeviceFirmware firmware) {
                if (firmware == null) {
                    callback.onError(new DeviceConnectionException("Not found firmware for hardware: " + currentDeviceFirmware.hardware));
                } else {
                    // Uses the same test as the updater: case-insensitive, cloud application
                    // against device software, and bootloader against bootloader. The override
                    // flag is not consulted here, and the cloud firmware is passed along in both
                    // outcomes.
                    boolean appUpdate = !firmware.application.equalsIgnoreCase(currentDeviceFirmware.software);
                    boolean btUpdate = !firmware.bootloader.equalsIgnoreCase(currentDeviceFirmware.bootloader);
                    L.d("checkIfUpdateIsNeeded() -> Application needs update = " + appUpdate + ", BOOTLOADER = " + btUpdate);

                    if (appUpdate || btUpdate) {
                        callback.onDeviceNeedsUpdate(firmware);
                    } else {
                        callback.onDeviceUpToDate(firmware);
                    }
                }
            }

            @Override
            public void failure(EstimoteCloudException exception) {
                L.e("Could not check firmware status", exception);
                // Cloud lookup errors reach the caller as onError with the cloud exception kept as
                // the cause.
                callback.onError(new DeviceConnectionException("Could not check firmware status", exception));
            }
        });
    }
}
