/*
 * Runs one firmware update for a connected device. It asks the cloud for the firmware that matches
 * the device and decides whether the application, the bootloader or both differ. It then downloads
 * the package and uploads the bootloader, followed by the application, through the repackaged DFU
 * service. start() begins a chain of asynchronous callbacks: each step starts the next from inside
 * the previous step's success callback, and any failure ends the chain with onFailure. Progress
 * from every stage is merged into one 0–1 value through the shared infoProgress,
 * bootloaderProgress, appProgress and mainProgressScaler fields, and it is passed on only when it
 * grows.
 */
package com.estimote.mgmtsdk.feature.fu.dfu;

import android.content.Context;
import android.os.Handler;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.DeviceFirmware;
import com.estimote.coresdk.common.config.Flags;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionCallback;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.repackaged.dfu_v0_6_1.no.nordicsemi.android.dfu.DfuBaseService;
import com.estimote.mgmtsdk.repackaged.dfu_v0_6_1.no.nordicsemi.android.dfu.DfuServiceInitiator;

import java.io.File;

/**
 * Helper class for uploading firmwares to the devices
 */
class DeviceFirmwareUpdater {

    private final Context context;
    private final Callback callback;
    private final DeviceConnectionInternal connection;
    private final DeviceFirmware currentDeviceFirmware;
    private final Handler mainThreadHandler;
    /**
     * Divisor applied to raw DFU percentages so that the uploads and infoProgress add up to 100
     * points. It stays 1 until a download succeeds, then becomes 2.5 when both parts are uploaded
     * or 1.1 otherwise.
     */
    private float mainProgressScaler = 1.f;
    /**
     * Scaled percentage of the bootloader upload, summed with appProgress and infoProgress in
     * increaseProgressAndGet.
     */
    private int bootloaderProgress;
    private int appProgress;
    /**
     * Percentage points credited to the steps that are not uploads (cloud check, download,
     * reconnect). It is set just before each matching reportProgress call.
     */
    private int infoProgress;
    /**
     * Highest progress passed to the callback so far; reportProgress drops anything that is not
     * above it.
     */
    private float mainProgress;

    public interface Callback {

        void onSuccess();

        void onProgress(float progress, String message);

        void onFailure(EstimoteException exception);
    }

    /**
     * Create new instance of the DeviceFirmwareUpdater
     *
     * @param context               application context
     * @param currentDeviceFirmware current device firmware informations - used for comparision with firmware fetched from Estimote Cloud
     * @param connection            connection to device
     * @param callback              callback notifying about progress
     */
    public DeviceFirmwareUpdater(Context context, final DeviceFirmware currentDeviceFirmware, DeviceConnectionInternal connection, final Callback callback) {
        this.appProgress = 0;
        this.bootloaderProgress = 0;
        this.infoProgress = 0;
        this.mainProgress = 0.f;
        this.context = Preconditions.checkNotNull(context, "context == null");
        this.connection = Preconditions.checkNotNull(connection, "connection == null");
        this.callback = Preconditions.checkNotNull(callback, "callback == null");
        this.currentDeviceFirmware = Preconditions.checkNotNull(currentDeviceFirmware, "currentDeviceFirmware == null");
        // A no-arg Handler binds to the Looper of the constructing thread, so the updater must be
        // built on a thread that has a Looper. Download setup and DFU results both run on that
        // thread.
        mainThreadHandler = new Handler();
    }

    /**
     * Start firmware update process (error will be reported as callback failure)
     */
    public void start() {
        // Returns at once; the result arrives later through the callback.
        checkIfUpdateIsNeeded();
    }

    private void checkIfUpdateIsNeeded() {
        // infoProgress mirrors the reported fraction in percent (2 gives 0.02), so later sums in
        // increaseProgressAndGet start from the same base.
        infoProgress = 2;
        reportProgress(0.02f, "Checking firmware status in Estimote Cloud");

        InternalEstimoteCloud.getInstance().getFirmwareV2(connection.getDevice().deviceId, new CloudCallback<DeviceFirmware>() {
            @Override
            public void success(DeviceFirmware firmware) {
                infoProgress = 5;
                reportProgress(0.05f, "Checking if device needs update");

                // A null cloud result ends the update with a failure, and nothing is downloaded.
                if (firmware == null) {
                    callback.onFailure(new EstimoteException("Not found firmware for hardware: " + currentDeviceFirmware.hardware));
                } else {
                    L.v("Current device firmware: app= " + currentDeviceFirmware.application + " bl= " + currentDeviceFirmware.bootloader);
                    L.v("Downloaded firmware: app= " + firmware.application + " bl= " + firmware.bootloader);
                    // Comparisons are case-insensitive. The cloud application version is checked
                    // against the device's software field, and bootloader against bootloader. Any
                    // difference downloads the single package URL, with the two flags choosing
                    // which parts to upload.
                    boolean appUpdate = !firmware.application.equalsIgnoreCase(currentDeviceFirmware.software);
                    boolean btUpdate = !firmware.bootloader.equalsIgnoreCase(currentDeviceFirmware.bootloader);
                    if (appUpdate || btUpdate) {
                        downloadFirmware(firmware.url, appUpdate, btUpdate);
                    } else {
                        // With the override flag set, an up-to-date device is reflashed with both
                        // parts. Otherwise onSuccess is reported without progress ever reaching
                        // 1.0.
                        if (Flags.ENABLE_FIRMWARE_OVERRIDE.isSet(context)) {
                            downloadFirmware(firmware.url, true, true);
                        } else {
                            DeviceFirmwareUpdater.this.callback.onSuccess();
                        }
                    }

                }
            }

            @Override
            public void failure(EstimoteCloudException exception) {
                L.e("Could not fetch firmwares in Estimote Cloud", exception);
                DeviceFirmwareUpdater.this.callback.onFailure(new EstimoteException("Could not check firmwares in Estimote Cloud", exception));
            }
        });
    }

    private void downloadFirmware(final String firmwareUrl, final boolean appUpdate, final boolean btUpdate) {
        infoProgress = 8;
        reportProgress(0.08f, "Downloading firmware for device");
        // The download manager is created and started on the handler's thread instead of inside
        // the cloud callback.
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                FirmwareDownloadManager fdm = new FirmwareDownloadManager(context, firmwareUrl, new FirmwareDownloadManager.FirmwareDownloadManagerCallback() {
                    @Override
                    public void onSuccess(File bootloaderFile, File appFile) {
                        // Example with both parts and scaler 2.5: the bootloader at 100 adds 40
                        // points, giving 0.50 with infoProgress 10. After the reconnect,
                        // infoProgress is 20 and the app at 100 adds 40, giving 1.00. Example with
                        // one part and scaler 1.1: (int)(100/1.1) is 90, and adding 10 gives 1.00.
                        if (btUpdate && appUpdate) {
                            mainProgressScaler = 2.5f;
                        } else {
                            mainProgressScaler = 1.1f;
                        }
                        infoProgress = 10;
                        reportProgress(0.1f, "Starting upload");
                        // The bootloader goes first when it is needed and its file exists. If
                        // btUpdate is set but no bootloader file came back, only the application
                        // file is uploaded.
                        if (btUpdate && bootloaderFile != null) {
                            updateDevice(bootloaderFile, createBootloaderUpdateCallback(appUpdate, appFile, bootloaderFile));
                        } else {
                            updateDevice(appFile, createAppUpdateCallback(appFile));
                        }
                    }

                    @Override
                    public void onFailure(EstimoteException e) {
                        L.e("Could not download firmwares for this device", e);
                        DeviceFirmwareUpdater.this.callback.onFailure(new EstimoteException("Could not download firmwares for this device", e));
                    }
                });
                fdm.start();
            }
        });
    }

    private void updateDevice(File firmware, DfuServiceCallbackReceiver.Callback callback) {
        // A null file is rejected before the DFU service is started.
        Preconditions.checkNotNull(firmware);

        // The DFU service targets the device by its MAC address in standard form and takes the
        // package as a zip path. Results come back through a ResultReceiver whose callbacks run on
        // mainThreadHandler.
        DfuServiceInitiator dfuServiceInitiator = new DfuServiceInitiator(connection.getDevice().macAddress.toStandardString());
        dfuServiceInitiator.setZip(firmware.getPath());
        dfuServiceInitiator.start(context, DfuBaseService.class, new DfuServiceCallbackReceiver(mainThreadHandler, callback));
    }

    private DfuServiceCallbackReceiver.Callback createAppUpdateCallback(final File appFile) {
        return new DfuServiceCallbackReceiver.Callback() {
            @Override
            public void onError(String msg) {
                callback.onFailure(new EstimoteException(msg));
            }

            @Override
            public void onProgress(int progress) {
                reportProgress(increaseProgressAndGet(progress, false), "Uploading firmware");
            }

            @Override
            public void onFinished() {
                // If onProgress(100) was delivered with scaler 1.1, progress is already 1.0, so
                // reportProgress drops this equal value and only onSuccess is seen.
                reportProgress(1.0f, "Upload finished");
                callback.onSuccess();
            }

            @Override
            public void onAuthNeeded() {
                L.d("Firmware updater -  onAuthNeeded()");
                // An authorization request from the DFU service is not handled; it ends the update
                // as a failure with a fixed message.
                callback.onFailure(new EstimoteException("DFU gatt status 133"));
            }
        };
    }

    private DfuServiceCallbackReceiver.Callback createBootloaderUpdateCallback(final boolean appUpdate, final File appFile, final File bootloaderFile) {
        return new DfuServiceCallbackReceiver.Callback() {
            @Override
            public void onError(String msg) {
                callback.onFailure(new EstimoteException(msg));
            }

            @Override
            public void onProgress(int progress) {
                reportProgress(increaseProgressAndGet(progress, true), "Uploading bootloader");
            }

            @Override
            public void onFinished() {
                // When the application still needs flashing, the device is reauthorized after the
                // bootloader upload. The application upload starts only once that connection
                // succeeds, and a disconnect or connection failure ends the update.
                if (appUpdate) {
                    // Raising infoProgress from 10 to 20 makes the app stage start at (40 + 0 +
                    // 20)/100 = 0.6. That is above the 0.5 reached by the bootloader stage, so the
                    // first app update is passed on.
                    infoProgress = 20;
                    reportProgress(0.5f, "Reconnecting to device after bootloader update");
                    connection.reauthorizeDevice(new DeviceConnectionCallback() {
                        @Override
                        public void onConnected() {
                            L.d("Successfully reauthorized");
                            updateDevice(appFile, createAppUpdateCallback(appFile));
                        }

                        @Override
                        public void onDisconnected() {
                            L.d("Disconnected - Device disconnected while trying to reconnect in DFU mode");
                            callback.onFailure(new EstimoteException("Device disconnected while trying to reconnect in DFU mode"));
                        }

                        @Override
                        public void onConnectionFailed(DeviceConnectionException exception) {
                            L.d("Connection failed: " + exception);
                            callback.onFailure(new EstimoteException(exception.getMessage()));
                        }
                    });
                } else {
                    reportProgress(1.0f, "Upload finished");
                    callback.onSuccess();
                }
            }

            @Override
            public void onAuthNeeded() {
                L.d("Firmware updater -  onAuthNeeded()");
                callback.onFailure(new EstimoteException("DFU gatt status 133"));
            }
        };
    }

    /**
     * Converts a raw DFU percentage for one stage into the overall fraction. The stage's value is
     * replaced rather than added to, divided by mainProgressScaler and truncated, then summed with
     * the other stage and infoProgress and divided by 100. Example: with scaler 2.5, bootloader 50
     * becomes 20, and adding info 10 gives 0.30.
     */
    protected float increaseProgressAndGet(int progress, boolean bootloader) {
        if (bootloader) {
            bootloaderProgress = (int) (progress / mainProgressScaler);
        } else {
            appProgress = (int) (progress / mainProgressScaler);
        }
        return (bootloaderProgress + appProgress + infoProgress) / 100.f;
    }

    /**
     * Keeps reported progress strictly increasing. Equal or lower values, such as a repeated
     * percentage or the fixed 0.5 after the bootloader stage already reached 0.5, are silently
     * dropped.
     */
    protected void reportProgress(float progress, String message) {
        if (progress > mainProgress) {
            mainProgress = progress;
            callback.onProgress(progress, message);
        }
    }
}
