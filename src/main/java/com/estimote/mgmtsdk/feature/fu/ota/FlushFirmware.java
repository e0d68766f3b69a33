/*
 * Sends a firmware image, given as hex text, to a beacon in chunks and reboots it once every chunk
 * is confirmed. The constructor splits the text into chunks and builds the connection. start()
 * authenticates, and onConnected hands the underlying BlueRock to startFlush, which subscribes to
 * OTA_RESPONSE and writes a first batch of chunks to OTA_DATA. Each notification counts one
 * confirmed chunk, reports progress, and either writes the next chunk or, after the last one,
 * writes the reboot command. A disconnect after that command was written is reported as success
 * and any other disconnect as unexpected, while failures go through notifyFailure, which reports
 * only the first.
 */
package com.estimote.mgmtsdk.feature.fu.ota;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Build;

import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.coresdk.connection.gatt.GattError;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.ByteString;
import com.estimote.mgmtsdk.common.exceptions.EstimoteDeviceException;
import com.estimote.mgmtsdk.connection.api.BeaconConnection;
import com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteUuid;
import com.estimote.mgmtsdk.connection.protocol.characteristic.OtaService;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
class FlushFirmware {

  public interface FlushCallback {
    void onSuccess();
    void onFailure(EstimoteException e);
    void onProgress(float progress);
    void onUnexpectedDisconnect();
  }

  private final FlushCallback callback;
  private final BeaconConnection connection;
  private final List<String> hexChunks;

  /**
   * Number of chunks written before the first confirmation arrives; after that each confirmation
   * writes one more, so at most this many stay unconfirmed.
   */
  private static final int MAX_CONCURRENT_WRITES = 10;
  /**
   * Both counters are reset in startFlush and changed under the instance lock, because
   * notification callbacks and writeNextChunk share them.
   */
  private int chunksSent;
  private int chunksConfirmed;

  private BlueRock blueRock;
  private OtaService otaService;
  /**
   * Set only when the reboot command write succeeds; onDisconnected uses it to tell a finished
   * update from a drop during flashing.
   */
  private boolean didRestartBeacon = false;
  /**
   * Cleared by start(), so each run reports at most one failure.
   */
  private boolean didNotifyFailure;

  public FlushFirmware(Context context, MacAddress deviceId, String hex, final FlushCallback callback) {
    hexChunks = prepareHex(hex);
    this.callback = callback;
    connection = new BeaconConnection(context, deviceId, new BeaconConnection.ConnectionCallback() {
      @Override
      public void onAuthorized(BeaconInfo beaconInfo) { }

      @Override
      public void onConnected(BeaconInfo beaconInfo) {
        startFlush(Hacks.extractBlueRockFromConnection(connection));
      }

      @Override
      public void onAuthenticationError(EstimoteDeviceException exception) {
        notifyFailure("Could not authenticate to beacon");
      }

      @Override
      public void onDisconnected() {
        L.d("Disconnected");
        if (didRestartBeacon) {
          callback.onSuccess();
        } else {
          callback.onUnexpectedDisconnect();
        }
      }
    });
  }

  public void start() {
    L.v("Starting to flush firmware");
    didNotifyFailure = false;
    Hacks.disableSavingBeaconSettingsToCloudAfterConnect(connection);
    connection.authenticate();
  }

  private void startFlush(final BlueRock blueRock) {
    L.v("Authenticated to beacon, starting flushing");
    this.blueRock = blueRock;
    otaService = new OtaService();
    otaService.processGattServices(blueRock.services);

    blueRock.notifyCharacteristic(otaService.getCharacteristic(EstimoteUuid.OTA_RESPONSE),
                                  new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
      @Override
      public void onSuccess(BluetoothGattCharacteristic characteristic) {
        // Takes the same instance lock as writeNextChunk, so the counters change one notification
        // at a time.
        synchronized (FlushFirmware.this) {
          /*
           * OTA_RESPONSE become notified after confirmation of sent OTA_DATA packet.
           * We use this information to update progress and send new OTA_DATA.
           */
          chunksConfirmed += 1;
          // Progress is the confirmed fraction, for example 10 of 50 chunks gives 0.2; it is
          // reported before the status is checked, so an error notification also moves it.
          callback.onProgress(((float)chunksConfirmed / (float)hexChunks.size()));

          L.v("Got OTA_RESPONSE notification: "
              + ByteString.of(characteristic.getValue()).hex()
              + " (confirmed chunks=" + chunksConfirmed + ")");

          // 0 means everything is fine, anything else means error
          if (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0) == 0) {
            if (chunksConfirmed == hexChunks.size()) {
              L.d("All chunks sent, rebooting device");
              blueRock.disableAllNotifications(otaService.getCharacteristic(EstimoteUuid.OTA_RESPONSE));
              rebootAndRunApp();
            } else {
              writeNextChunk();
            }
          } else {
            notifyFailure("Error while sending firmware");
          }
        }
      }

      @Override
      public void onFailure(GattError error, int gatt_status) {
        notifyFailure("Notify OTA_RESPONSE failed");
      }
    });

    chunksSent = 0;
    chunksConfirmed = 0;
    // With fewer than ten chunks the extra calls do nothing, because writeNextChunk checks the
    // bound.
    for (int i = 0; i < MAX_CONCURRENT_WRITES; i++) {
      writeNextChunk();
    }
  }

  private synchronized void writeNextChunk() {
    // chunksSent is the index of the next chunk to write; once it reaches the list size, further
    // calls do nothing.
    if (chunksSent < hexChunks.size()) {
      String chunk = hexChunks.get(chunksSent);
      chunksSent += 1;

      BluetoothGattCharacteristic otaDataCharacteristic = otaService.getCharacteristic(EstimoteUuid.OTA_DATA);
      // Chunks are written without a GATT response; the device confirms each one through an
      // OTA_RESPONSE notification instead, and that notification drives the next write.
      otaDataCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
      otaDataCharacteristic.setValue(ByteString.decodeHex(chunk).toByteArray());

      blueRock.writeCharacteristic(otaDataCharacteristic, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
        @Override
        public void onSuccess(BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public void onFailure(GattError error, int gatt_status) {
          notifyFailure("Writing chunk failed");
        }
      });
    }
  }

  private void rebootAndRunApp() {
    BluetoothGattCharacteristic otaResetCharacteristic = otaService.getCharacteristic(EstimoteUuid.OTA_COMMAND);
    // A single command byte is written to OTA_COMMAND; success shows up only as the later
    // disconnect, through didRestartBeacon.
    otaResetCharacteristic.setValue(new byte[] { 3 });
    blueRock.writeCharacteristic(otaResetCharacteristic, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
      @Override
      public void onSuccess(BluetoothGattCharacteristic characteristic) {
        L.d("Restarted beacon after firmware update, waiting for disconnect");
        didRestartBeacon = true;
      }

      @Override
      public void onFailure(GattError error, int gatt_status) {
        notifyFailure("Error while resetting beacon");
      }
    });
  }

  private void notifyFailure(String message) {
    if (! didNotifyFailure) {
      // The connection is closed before the callback runs, and later failures are dropped until
      // start() clears the flag.
      connection.close();
      didNotifyFailure = true;
      callback.onFailure(new EstimoteException(message));
    }
  }

  private List<String> prepareHex(String content) {
    // Line breaks are removed and the text is split at each colon, so each record becomes one
    // chunk; for example ':AB', a line break, then ':CD' gives "", "AB", "CD", and the empty
    // leading piece is dropped below.
    String[] rawChunks = content.replaceAll("\\r\\n|\\r|\\n", "").split(":");
    List<String> chunks = new ArrayList<String>();

    for(String hex : rawChunks) {
      // We should send packets up to 20 Bytes
      if (hex.length() > 40) {
        // For example, a 46-character record keeps only its first 40 hex characters, which decode
        // to 20 bytes.
        hex = hex.substring(0, 40);
      }

      if (! hex.isEmpty()) {
        chunks.add(hex);
      }
    }
    return chunks;
  }
}
