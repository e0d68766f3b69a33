/*
 * Recognises EID frames in raw scan records and builds EddystoneEIDFrame values from fixed offsets
 * in the raw advertisement bytes. tryParse forwards the record's fields to parseEddystoneEid,
 * which returns null unless isEddystone and isEidPacket both accept the record. The frame takes
 * the device MAC, byte 12, the reported rssi and an 8-byte identifier from bytes 13..20.
 */
package com.estimote.coresdk.recognition.internal.parsers;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import com.estimote.coresdk.recognition.internal.estimators.caches.RssiCache;
import com.estimote.coresdk.recognition.packets.EddystoneEIDFrame;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.android_21.ScanRecord;
import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.ByteString;

import java.util.UUID;

public class EddystoneEidParser extends AbstractParser<EddystoneEIDFrame> {

    /**
     * The record must list this UUID among its service UUIDs and hold non-empty service data under
     * it.
     */
    private static final ParcelUuid EDDYSTONE_SERVICE_UUID =
            new ParcelUuid(UUID.fromString("0000feaa-0000-1000-8000-00805f9b34fb"));

    public EddystoneEidParser(RssiCache rssiCache,
                              Listener<EddystoneEIDFrame> listener) {
        super(rssiCache, listener);
    }

    @Override
    protected EddystoneEIDFrame tryParse(UnparsedScanRecord scan) {
        return parseEddystoneEid(scan.device, scan.rssi, scan.scanRecord, scan.timestamp);
    }

    /**
     * Parses an Eddystone-EID packet.
     *
     * @return An instance of {@link EddystoneEIDFrame} or null in case the packet can't be
     * recognised.
     */
    public EddystoneEIDFrame parseEddystoneEid(BluetoothDevice device, int rssi,
                                               ScanRecord scanRecord, long timestamp) {
        // isEddystone runs first, so a null or non-matching record returns here before isEidPacket
        // indexes its raw bytes.
        if (!isEddystone(scanRecord) || !isEidPacket(scanRecord)) {
            return null;
        }

        // ByteString.of takes offset 13 and length 8, so it reads bytes 13..20 of the raw record.
        return new EddystoneEIDFrame(
                MacAddress.fromString(device.getAddress()),
                scanRecord.getBytes()[12],
                rssi,
                ByteString.of(scanRecord.getBytes(), 13, 8));
    }

    /**
     * True only for a non-null record that lists the UUID and has at least one byte of service
     * data under it.
     */
    public boolean isEddystone(ScanRecord scanRecord) {
        return !(scanRecord == null ||
                 scanRecord.getServiceUuids() == null ||
                 !scanRecord.getServiceUuids().contains(EDDYSTONE_SERVICE_UUID) ||
                 scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID) == null ||
                 scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID).length <= 0);

    }

    public boolean isEidPacket(ScanRecord scanRecord) {
        // Only the high nibble of raw byte 11 is compared: 0x30 and 0x3F pass, 0x20 fails.
        return (scanRecord.getBytes()[11] & 0xf0) == 0x30;
    }
}
