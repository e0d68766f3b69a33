/*
 * Recognises Mirror advertisements in a BLE scan record and decodes them into Mirror packets.
 * isMirror is the gate: it needs service data under the fixed service UUID, a frame type of 6 and
 * at least 18 bytes. tryParse reads that same payload by fixed offsets only after the check
 * passes. The RSSI handed to the packet is the shared cache's estimate, not the raw reading.
 */
package com.estimote.coresdk.recognition.internal.parsers;

import android.os.ParcelUuid;

import com.estimote.coresdk.recognition.internal.estimators.caches.RssiCache;
import com.estimote.coresdk.recognition.packets.Mirror;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.android_21.ScanRecord;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.UUID;

public class MirrorParser extends AbstractParser<Mirror> {
  private static final ParcelUuid ESTIMOTE_SERVICE_UUID =
      new ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"));

  public MirrorParser(RssiCache rssiCache, Listener listener) {
    super(rssiCache, listener);
  }

  public static boolean isMirror(ScanRecord scanRecord) {
    if (scanRecord == null) {
      return false;
    }

    Map<ParcelUuid, byte[]> serviceData = scanRecord.getServiceData();
    // An empty service-data map rejects the record early, before looking up the specific UUID.
    if (serviceData == null || serviceData.size() == 0) {
      return false;
    }

    byte[] data = scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID);
    if (data == null || data.length == 0) {
      return false;
    }

    // lower nibble of the first byte holds the frame type; 6 marks a Mirror packet
    int frameType = data[0] & 0xff & 0x0f;
    if (frameType != 6) {
      return false;
    }

    // Eighteen bytes cover the frame-type byte, the 16-byte identifier and the power byte, so the
    // fixed reads in tryParse never run past the end; the flags byte after them is optional.
    if (data.length < 18) {
      return false;
    }

    return true;
  }

  @Override
  protected Mirror tryParse(UnparsedScanRecord unparsedScanRecord) {
    if (isMirror(unparsedScanRecord.scanRecord)) {
      MacAddress deviceAddress =
          MacAddress.fromString(unparsedScanRecord.device.getAddress());

      byte[] data = unparsedScanRecord.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID);
      ByteBuffer byteBuffer = ByteBuffer.wrap(data);
      byteBuffer.get();  // skip frame type byte

      byte[] deviceIdBytes = new byte[16];  // device identifier takes 16 bytes
      byteBuffer.get(deviceIdBytes);
      DeviceId deviceId = DeviceId.fromBytes(deviceIdBytes);

      // Calibrated power is the byte right after the identifier, at index 17.
      byte calibratedPower = byteBuffer.get();

      // A payload of exactly 18 bytes has no flags byte and is treated as secure; otherwise bit
      // 0x80 decides, e.g. flags 0x80 gives true and 0x00 gives false.
      boolean isSecureMode = true;
      if (byteBuffer.hasRemaining()) {
        byte flags = byteBuffer.get();
        isSecureMode = (flags & 0x80) > 0;
      }

      // The cache turns the raw RSSI and scan timestamp into the estimate stored on the packet.
      return new Mirror(deviceId, deviceAddress,
          rssiCache.getEstimatedRssiForDevice(unparsedScanRecord.device,
              unparsedScanRecord.rssi,
              unparsedScanRecord.timestamp),
          calibratedPower,
          isSecureMode,
          unparsedScanRecord.getTime());
    } else {
      return null;
    }
  }

}
