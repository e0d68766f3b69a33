/*
 * Decides whether a beacon needs a firmware update and, if so, sends it a reboot-and-erase
 * command. After authentication it reads the hardware and software version characteristics, picks
 * the firmware whose hardware matches, and either posts the erase command or simply closes the
 * link. The outcome is reported from onDisconnected, using flags that are set before each command
 * is posted. For software 3.1.x it first saves seven identifier properties, overwrites them with
 * fixed values, and hands the saved values back through onUpdateNeeded. Commands run on the main
 * thread through mainThreadHandler.
 */
package com.estimote.mgmtsdk.feature.fu.ota;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.estimote.coresdk.cloud.model.Firmware;
import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.coresdk.connection.gatt.GattError;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.maven_v3_3_3.ComparableVersion;
import com.estimote.mgmtsdk.common.exceptions.EstimoteDeviceException;
import com.estimote.mgmtsdk.connection.api.BeaconConnection;
import com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteService;
import com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteUuid;
import com.estimote.mgmtsdk.connection.protocol.characteristic.OtaService;
import com.estimote.mgmtsdk.connection.protocol.characteristic.VersionService;
import com.estimote.mgmtsdk.feature.settings.mapping.BeaconPropertyConverters;
import com.estimote.mgmtsdk.feature.settings.mapping.DeviceProperty;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@TargetApi(Build.VERSION_CODES.KITKAT)
class RebootDeviceIfUpdateNeeded {

  public interface RestartCallback {
    void onUpdateNeeded(Firmware firmware,
                        boolean updateBootloader,
                        String currentSoftwareVersion,
                        HashMap<UUID, Object> propsToRestore);
    void onUpdateNotNeeded();
    void onFailure(EstimoteException e);
  }

  /**
   * When the device runs the app, a software version below this one, with its first character
   * dropped, calls for a bootloader update.
   */
  public static final ComparableVersion OLDEST_APP_WITH_NEW_BOOTLOADER = new ComparableVersion("3.2.0");
  /**
   * The same kind of threshold for a device that is running its bootloader; see
   * isBootloaderUpdateNeeded.
   */
  public static final ComparableVersion NEW_BOOTLOADER_VERSION = new ComparableVersion("2.1.0");

  private final RestartCallback callback;
  private final BeaconConnection connection;
  private final List<Firmware> firmwares;
  private final Handler mainThreadHandler;

  private VersionService versionService = new VersionService();
  private OtaService otaService = new OtaService();

  /**
   * Filled only on the 3.1.x path in sendRebootAndErase; otherwise it is null when handed to
   * onUpdateNeeded.
   */
  private HashMap<UUID,Object> propsToRestore;
  private boolean didSendRebootAndErase = false;
  private boolean didSendDisconnect = false;
  /**
   * Set only when no firmware matched the hardware, so the disconnect that follows is not reported
   * a second time as unexpected.
   */
  private boolean didReportFailure = false;
  private Firmware latestFirmware;
  /**
   * Passed to onUpdateNeeded; it is true only when isBootloaderUpdateNeeded chose the erase.
   */
  private boolean bootloaderUpdateNeeded = false;

  public RebootDeviceIfUpdateNeeded(Context context, MacAddress deviceId, List<Firmware> firmwares, final RestartCallback callback) {
    this.mainThreadHandler = new Handler(context.getMainLooper());
    this.firmwares = firmwares;
    this.callback = callback;
    connection = new BeaconConnection(context, deviceId, new BeaconConnection.ConnectionCallback() {
      @Override
      public void onAuthorized(BeaconInfo beaconInfo) { }

      @Override
      public void onConnected(BeaconInfo beaconInfo) {
        readCharacteristics(Hacks.extractBlueRockFromConnection(connection));
      }

      @Override
      public void onAuthenticationError(EstimoteDeviceException exception) {
        callback.onFailure(exception);
      }

      @Override
      public void onDisconnected() {
        // Both flags are set before the command is posted, so the disconnect it causes is
        // classified correctly. With neither flag set and no failure reported, the disconnect came
        // before any decision.
        if (didSendRebootAndErase) {
          // The software version passed here is the one read before the erase; versionService is
          // not read again afterwards.
          callback.onUpdateNeeded(latestFirmware,
              bootloaderUpdateNeeded,
              versionService.getSoftwareVersion(), propsToRestore);
        } else {
          if (didSendDisconnect) {
            callback.onUpdateNotNeeded();
          } else if (!didReportFailure) {
            callback.onFailure(new EstimoteException("Unexpected disconnect while sending restart command"));
          }
        }
      }
    });
  }

  public void start() {
    L.v("Determining update scheme");
    Hacks.disableSavingBeaconSettingsToCloudAfterConnect(connection);
    connection.authenticate();
  }

  private void readCharacteristics(final BlueRock blueRock) {
    otaService.processGattServices(blueRock.services);
    versionService.processGattServices(blueRock.services);

    BlueRock.OperationCallback<BluetoothGattCharacteristic> callback = new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
      // Shared by both reads, so a failure of either is reported once; after a failure the count
      // never reaches zero, so no decision is made.
      final AtomicBoolean didSentFailure = new AtomicBoolean(false);
      // Counts the two reads, hardware and software; checkIfUpdateNeeded runs only on the second
      // success, whichever read finishes last.
      final AtomicInteger characteristicsToRead = new AtomicInteger(2);

      @Override
      public void onSuccess(BluetoothGattCharacteristic characteristic) {
        versionService.update(characteristic);

        if (characteristicsToRead.decrementAndGet() == 0) {
          checkIfUpdateNeeded(blueRock);
        }
      }

      @Override
      public void onFailure(GattError error, int gatt_status) {
        if (!didSentFailure.get()) {
          RebootDeviceIfUpdateNeeded.this.callback.onFailure(
              new EstimoteException("Could not read software/hardware char while sending restart command"));
          didSentFailure.set(true);
        }
      }
    };

    // Both reads are issued at once with the same callback, so the order in which they complete
    // does not matter.
    blueRock.readCharacteristic(versionService.getHardwareCharacteristic(), callback);
    blueRock.readCharacteristic(versionService.getSoftwareCharacteristic(), callback);
  }

  private void checkIfUpdateNeeded(final BlueRock blueRock) {
    L.v("Beacon in firmware: " + versionService.getSoftwareVersion());

    // The first entry whose hardware matches, ignoring case. When none matches, the failure is
    // reported and the beacon is disconnected.
    latestFirmware = findFirmwareForHardware(versionService.getHardwareVersion());
    if (latestFirmware == null) {
      callback.onFailure(new EstimoteException("Not found firmware for hardware: " + versionService.getHardwareVersion()));
      didReportFailure = true;
      sendDisconnect(blueRock);
    } else {
      // The branches are tried in order. For example, app software A3.0.5 becomes 3.0.5, which is
      // below 3.2.0, so a bootloader update is flagged. App A3.2.0 with firmware A3.2.1 falls
      // through to the version mismatch, and matching versions end in a plain disconnect.
      if (isBootloaderUpdateNeeded()) {
        bootloaderUpdateNeeded = true;
        didSendRebootAndErase = true;
        sendRebootAndErase(blueRock);
      }
      else if (versionService.isBootloader()) {
        didSendRebootAndErase = true;
        sendRebootAndErase(blueRock);
      }
      else if (!latestFirmware.software.equalsIgnoreCase(versionService.getSoftwareVersion())) {
        didSendRebootAndErase = true;
        sendRebootAndErase(blueRock);
      }
      else {
        didSendDisconnect = true;
        sendDisconnect(blueRock);
      }
    }
  }
  
  private boolean isBootloaderUpdateNeeded() {
    // The first character is dropped before comparing, for example A3.1.4 becomes 3.1.4;
    // isBootloader picks which threshold applies.
    ComparableVersion firmwareVersion = new ComparableVersion(versionService.getSoftwareVersion().substring(1));
    return ((versionService.isBootloader() && firmwareVersion.compareTo(NEW_BOOTLOADER_VERSION) < 0)
      || (! versionService.isBootloader() && firmwareVersion.compareTo(OLDEST_APP_WITH_NEW_BOOTLOADER) < 0));
  }

  private void sendDisconnect(final BlueRock blueRock) {
    // The close runs later on the main thread; didSendDisconnect or didReportFailure is already
    // set by then.
    mainThreadHandler.post(new Runnable() {
      @Override
      public void run() {
        blueRock.close();
      }
    });
  }

  private void sendRebootAndErase(final BlueRock blueRock) {
    L.v("Sending reboot & erase command");

    mainThreadHandler.post(new Runnable() {
      @Override
      public void run() {
        // This prefix test is case-sensitive: A3.1.0 and A3.1.12 match, but A3.10.0 does not.
        if (versionService.getSoftwareVersion().startsWith("A3.1.")) {
          // Performing special routine for beacons with 3.1.x software version.
          propsToRestore = app31xWorkaround(new BeaconConnection.WriteCallback() {
            @Override
            public void onSuccess() {
              doSendRebootAndErase(blueRock);
            }

            @Override
            public void onError(EstimoteDeviceException exception) {
              // When a property write fails, the erase command is never sent.
              callback.onFailure(new EstimoteException("Could not perform update step for app 3.1.x", exception));
            }
          });
        } else {
          doSendRebootAndErase(blueRock);
        }
      }
    });
  }

  private void doSendRebootAndErase(final BlueRock blueRock) {
    // Posting again means the write runs in a later main-thread turn, even when it is called from
    // a write callback.
    mainThreadHandler.post(new Runnable() {
      @Override
      public void run() {
        BluetoothGattCharacteristic eraseCharacteristic = otaService.getCharacteristic(EstimoteUuid.OTA_COMMAND);
        // A command byte is written to OTA_COMMAND. Success needs no action here, because
        // didSendRebootAndErase is already set and the resulting disconnect reports
        // onUpdateNeeded.
        eraseCharacteristic.setValue(new byte[]{1});

        blueRock.writeCharacteristic(eraseCharacteristic, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
          @Override
          public void onSuccess(BluetoothGattCharacteristic characteristic) {
          }

          @Override
          public void onFailure(GattError error, int gatt_status) {
            callback.onFailure(new EstimoteException("Failed to send restart command"));
          }
        });
      }
    });
  }

  /**
   * Special routine for beacons running app 3.1.x: remembers the current identifiers,
   * then writes fixed values to them before the reboot & erase command is sent.
   * Returns the previous values so they can be restored after the update.
   */
  private HashMap<UUID,Object> app31xWorkaround(final BeaconConnection.WriteCallback writeCallback) {
    // The current values come from the underlying connection object and are read before any of
    // them is overwritten below.
    final BeaconNoCloudConnection noCloud = Hacks.extractNoCloudConnection(connection);
    HashMap<UUID, Object> propsToRestore = new HashMap<UUID, Object>();

    propsToRestore.put(EstimoteUuid.MAJOR_CHAR, noCloud.major().get());
    propsToRestore.put(EstimoteUuid.MINOR_CHAR, noCloud.minor().get());
    propsToRestore.put(EstimoteUuid.UUID_NORMAL_CHAR, noCloud.proximityUuid().get());
    propsToRestore.put(EstimoteUuid.UUID_MOTION_CHAR, noCloud.motionUuid().get());
    propsToRestore.put(EstimoteUuid.EDDYSTONE_UID_NAMESPACE_CHAR, noCloud.eddystoneNamespace().get());
    propsToRestore.put(EstimoteUuid.EDDYSTONE_UID_INSTANCE_CHAR, noCloud.eddystoneInstance().get());
    propsToRestore.put(EstimoteUuid.EDDYSTONE_URL_CHAR, noCloud.eddystoneUrl().get());


    BlueRock.OperationCallback<BluetoothGattCharacteristic> catchAllCallback =
        new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {

          // Counts down the seven writes below, and the seventh success fires
          // writeCallback.onSuccess. After any failure the count cannot reach zero, so only
          // onError is called, and only once.
          AtomicInteger counter = new AtomicInteger(7);
          boolean didSendError = false;

          @Override
          public void onSuccess(BluetoothGattCharacteristic characteristic) {
            if (counter.decrementAndGet() == 0) {
              writeCallback.onSuccess();
            }
          }

          @Override
          public void onFailure(GattError error, int gatt_status) {
            if (!didSendError) {
              didSendError = true;
              writeCallback.onError(new EstimoteDeviceException(EstimoteDeviceException.ERROR_CODE_SERVER_GENERIC, "Could not change property (3.1.x)"));
            }
          }
        };

    // The writes go directly through the underlying BlueRock and the connection's EstimoteService.
    BlueRock blueRock = noCloud.blueRock;
    EstimoteService estimoteService = noCloud.estimoteService;
    writeLowLevel(blueRock, estimoteService, EstimoteUuid.MAJOR_CHAR,
        BeaconPropertyConverters.MAJOR_MINOR, 18705, catchAllCallback);
    writeLowLevel(blueRock, estimoteService, EstimoteUuid.MINOR_CHAR,
        BeaconPropertyConverters.MAJOR_MINOR, 8193, catchAllCallback);
    writeLowLevel(blueRock, estimoteService, EstimoteUuid.UUID_NORMAL_CHAR,
        BeaconPropertyConverters.UUID_CONVERTER,
        UUID.fromString("48601148-0168-0029-FCD0-00217F22D202"), catchAllCallback);
    writeLowLevel(blueRock, estimoteService, EstimoteUuid.UUID_MOTION_CHAR,
        BeaconPropertyConverters.UUID_CONVERTER,
        UUID.fromString("11600168-0029-FCD0-0D49-0C48C860FEE7"), catchAllCallback);
    writeLowLevel(blueRock, estimoteService, EstimoteUuid.EDDYSTONE_UID_NAMESPACE_CHAR,
        BeaconPropertyConverters.EDDYSTONE_NAMESPACE, "00044001E4004001E500", catchAllCallback);
    writeLowLevel(blueRock, estimoteService, EstimoteUuid.EDDYSTONE_UID_INSTANCE_CHAR,
        BeaconPropertyConverters.EDDYSTONE_INSTANCE, "E000ED0005FA", catchAllCallback);
    writeLowLevel(blueRock, estimoteService, EstimoteUuid.EDDYSTONE_URL_CHAR,
        BeaconPropertyConverters.EDDYSTONE_INSTANCE, "0003f809", catchAllCallback);

    return propsToRestore;
  }

  private <T> void writeLowLevel(BlueRock blueRock, EstimoteService service, UUID uuid,
                                 DeviceProperty.Converter<T> converter, T value,
                                 BlueRock.OperationCallback callback) {
    // The converter takes the characteristic's current bytes together with the new value and
    // returns the bytes to write.
    BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
    characteristic.setValue(converter.toBytes(characteristic.getValue(), value));
    blueRock.writeCharacteristic(characteristic, callback);
  }


  /**
   * Scans the list in order; the first hardware match wins, case is ignored, and null means none
   * matched.
   */
  private Firmware findFirmwareForHardware(String hardwareVersion) {
    for (Firmware firmware : firmwares) {
      if (hardwareVersion.equalsIgnoreCase(firmware.hardware)) {
        return firmware;
      }
    }
    return null;
  }
}
