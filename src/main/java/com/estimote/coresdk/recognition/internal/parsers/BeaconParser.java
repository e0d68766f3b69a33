/*
 * Turns one raw scan record into a Beacon, and AbstractParser passes any non-null result to its
 * listener. tryParse accepts two layouts. One is a bootloader advertisement: it needs the expected
 * device name, empty manufacturer data and a single 7-byte service data entry under key 0x180A.
 * The other is a 23-byte manufacturer-specific block under ID 0x004C whose first two bytes are
 * 0x02 and 0x15; from it the code reads a 16-byte proximity UUID, a big-endian major and minor,
 * and a trailing measured power. Both paths replace the raw RSSI with a value from the shared
 * RssiCache.
 */
package com.estimote.coresdk.recognition.internal.parsers;

import android.os.ParcelUuid;

import com.estimote.coresdk.recognition.internal.estimators.caches.RssiCache;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.recognition.utils.EstimoteBeacons;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.android_21.ScanRecord;

import java.nio.ByteBuffer;
import java.sql.Date;
import java.util.Arrays;
import java.util.UUID;

public class BeaconParser extends AbstractParser<Beacon> {

    private static final ParcelUuid BEACON_SERVICE_DATA =
            ParcelUuid.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    private static final int APPLE_MANUFACTURER_ID = 0x004C;
    /**
     * 23 bytes are 2 prefix bytes, 16 UUID bytes, 2 major bytes, 2 minor bytes and 1 measured
     * power byte.
     */
    private static final int MANUFACTURER_SPECIFIC_DATA_LENGTH = 23;
    /**
     * The last byte of this entry, at index 6, holds the measured power.
     */
    private static final int BOOTLOADER_SERVICE_DATA_LENGTH = 7;

    public BeaconParser(RssiCache rssiCache, Listener<Beacon> listener) {
        super(rssiCache, listener);
    }

    @Override
    public Beacon tryParse(UnparsedScanRecord unparsedScanRecord) {
        Beacon beacon = null;
        final ScanRecord scanRecord = unparsedScanRecord.scanRecord;
        // Every condition must hold. A record with any manufacturer data, or with more than one
        // service data entry, falls through to the second branch.
        if ("estimote".equals(scanRecord.getDeviceName()) && // check Estimote device name
			scanRecord.getManufacturerSpecificData() != null &&
			scanRecord.getManufacturerSpecificData().size() == 0 && // no manufacturer data
			scanRecord.getServiceData().size() == 1 && // only one service data
            scanRecord.getServiceData().containsKey(BEACON_SERVICE_DATA) && // its UUID is 0x180A
            scanRecord.getServiceData(BEACON_SERVICE_DATA).length == BOOTLOADER_SERVICE_DATA_LENGTH) { // and its length was properly read
            // extract measured power from the service data
            final int measurePower = scanRecord.getServiceData(BEACON_SERVICE_DATA)[6];

            // bootloader advertisement carries no major/minor, so both are set to -1
            beacon = new Beacon(
                    EstimoteBeacons.ESTIMOTE_PROXIMITY_UUID,
                    MacAddress.fromString(unparsedScanRecord.device.getAddress()),
                    -1, -1,
                    measurePower,
                    smoothRssi(unparsedScanRecord),
                    new Date(unparsedScanRecord.timestamp));
        } else if (scanRecord.getManufacturerSpecificData() != null &&
                   scanRecord.getManufacturerSpecificData(APPLE_MANUFACTURER_ID) != null &&
                   scanRecord.getManufacturerSpecificData(APPLE_MANUFACTURER_ID).length ==
                   MANUFACTURER_SPECIFIC_DATA_LENGTH &&
                   scanRecord.getManufacturerSpecificData(APPLE_MANUFACTURER_ID)[0] == 0x02 &&
                   scanRecord.getManufacturerSpecificData(APPLE_MANUFACTURER_ID)[1] == 0x15) {
            final byte[] manufacturerSpecificData = scanRecord
                    .getManufacturerSpecificData(APPLE_MANUFACTURER_ID);

            // copyOfRange ends are exclusive, so this takes bytes 2..17 for the UUID, 18..19 for
            // major and 20..21 for minor. Byte 22 is read separately as measured power and stays a
            // signed byte, so 0xC5 becomes -59.
            byte[] uuidBytes = Arrays.copyOfRange(manufacturerSpecificData, 2, 18);
            byte[] majorBytes = Arrays.copyOfRange(manufacturerSpecificData, 18, 20);
            byte[] minorBytes = Arrays.copyOfRange(manufacturerSpecificData, 20, 22);

            // Parse values
            int measuredPower = manufacturerSpecificData[manufacturerSpecificData.length - 1];
            // ByteBuffer is big-endian by default, so the first eight bytes become the most
            // significant half of the UUID.
            ByteBuffer hiLo = ByteBuffer.wrap(uuidBytes);
            UUID proximityUUID = new UUID(hiLo.getLong(), hiLo.getLong());
            // Masking keeps each byte in 0..255, so major spans 0..65535. For example 0x01 and
            // 0x2C give 1*256+44 = 300; without the mask 0xFF would count as -1.
            int major = (unsignedByteToInt(majorBytes[0]) * 256) + unsignedByteToInt(majorBytes[1]);
            int minor = (unsignedByteToInt(minorBytes[0]) * 256) + unsignedByteToInt(minorBytes[1]);

            beacon = new Beacon(
                    proximityUUID,
                    MacAddress.fromString(unparsedScanRecord.device.getAddress()),
                    major,
                    minor,
                    measuredPower,
                    smoothRssi(unparsedScanRecord),
                    unparsedScanRecord.getTime());
        }

        // Null when neither layout matches; AbstractParser then returns false.
        return beacon;
    }

    private int unsignedByteToInt(byte b) {
        return b & 0xff;
    }

    /**
     * Passes device, raw rssi and timestamp to the cache, so readings from one device are combined
     * over time. rssiCache must be set before parsing.
     */
    private int smoothRssi(UnparsedScanRecord scanRecord) {
        return rssiCache.getEstimatedRssiForDevice(scanRecord.device, scanRecord.rssi,
                                                   scanRecord.timestamp);
    }
}
