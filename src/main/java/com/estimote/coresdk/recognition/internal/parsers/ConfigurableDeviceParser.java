/*
 * Recognises connectable devices in raw scan records and reports them as ConfigurableDevice
 * values. tryParse runs three checks in fixed order (location beacon, proximity beacon, nearable)
 * and returns the first non-null result, so a record matched early never reaches later checks.
 * Nearable detection reuses a private NearableParser. A bounded map remembers each nearable's MAC
 * from connectable packets, so later non-connectable packets with the same identifier can still be
 * reported. Every other match needs the connectable bit in the advertise flags.
 */
package com.estimote.coresdk.recognition.internal.parsers;

import android.os.ParcelUuid;

import com.estimote.coresdk.recognition.internal.estimators.caches.CacheType;
import com.estimote.coresdk.recognition.internal.estimators.caches.RssiCache;
import com.estimote.coresdk.recognition.internal.estimators.caches.RssiCacheBuilder;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.coresdk.recognition.packets.Nearable;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.android_21.BluetoothUuid;
import com.estimote.coresdk.repackaged.android_21.ScanRecord;
import com.estimote.coresdk.repackaged.guava.Objects;

import java.util.HashMap;
import java.util.Map;

public class ConfigurableDeviceParser extends AbstractParser<ConfigurableDevice> {
    /**
     * A two-byte short UUID expanded to a full ParcelUuid. Service data under it carries the
     * location beacon packet.
     */
    private static final ParcelUuid DEVICE_ID_SERVICE = BluetoothUuid.parseUuidFrom(new byte[]{(byte) 0x9a, (byte) 0xfe});
    private static final ParcelUuid BEACON_SERVICE_DATA = ParcelUuid.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final int BOOTLOADER_SERVICE_DATA_LENGTH = 7;
    private static final int IBEACON_MANUF_ID = 0x004C;
    private static final int ESTIMOTE_MANUFACTURER_ID = 0x15D;
    /**
     * The first byte of manufacturer data must equal this before shaken, away and power are read
     * from it.
     */
    private static final int ESTIMOTE_PACKET_TYPE = 0x81;

    /**
     * Once the map holds more than this, the next connectable nearable clears it before inserting,
     * so it holds at most 101 entries.
     */
    private static final int MAX_NEARABLE_CACHE_MAP_SIZE = 100;


    /**
     * Filled only from connectable nearable packets and read for non-connectable ones.
     */
    private final Map<DeviceId, MacAddress> nearablesConnectableMac = new HashMap<>();

    private NearableParser nearableParser;


    public ConfigurableDeviceParser(RssiCache rssiCache,
                                    Listener<ConfigurableDevice> listener) {
        super(rssiCache, listener);
        // Only tryParse of this parser is called, so it needs no listener; with NO_CACHE its RSSI
        // smoothing keeps no history.
        nearableParser = new NearableParser(new RssiCacheBuilder(CacheType.NO_CACHE).build(), null);
    }


    @Override
    protected ConfigurableDevice tryParse(UnparsedScanRecord scanRecord) {

        // Order matters: a record that passes an earlier check is never offered to a later one.
        ConfigurableDevice configurableDevice = checkForLocationBeacon(scanRecord);
        if (configurableDevice == null) {
            configurableDevice = checkForProximityBeacon(scanRecord);
            if (configurableDevice == null) {
                configurableDevice = checkForNearable(scanRecord);
            }
        }

        return configurableDevice;
    }

    /**
     * Verifies if given packet is from Proximity Beacon.
     * @return 'ConfigurableDevice' which assemby data contained in 'scanRecord' into a structure.
     * Returns null in case it's not a beacon.
     */
    private ConfigurableDevice checkForProximityBeacon(UnparsedScanRecord unparsedScanRecord) {
        final ScanRecord scanRecord = unparsedScanRecord.scanRecord;
        // Null when the record has no manufacturer data at all or none under this ID.
        byte[] appleManufData =
                (unparsedScanRecord.scanRecord.getManufacturerSpecificData() != null) ?
                        unparsedScanRecord.scanRecord.getManufacturerSpecificData(IBEACON_MANUF_ID)
                        : null;

        boolean isEddystone = EddystoneParser.isEddystone(unparsedScanRecord.scanRecord);
        // Any non-empty block under the ID counts; neither length nor prefix is checked here.
        boolean isiBeacon = (appleManufData != null && appleManufData.length > 0);
        // The bootloader test also requires appleManufData to be null, so it cannot be true
        // together with isiBeacon.
        boolean isBootloader = isBootloaderScanRecord(appleManufData, scanRecord);
        // Objects.equal is null-safe, so a record with no device name simply fails this test.
        boolean isEstimotePacket = Objects.equal("EST", scanRecord.getDeviceName()) ||
                                   Objects.equal("estimote", scanRecord.getDeviceName());

        if ((isiBeacon || isEddystone || isBootloader) && isEstimotePacket &&
            isConnectible(scanRecord)) {

            // Picks power from the first matching kind, in the order Eddystone, iBeacon,
            // bootloader.
            int measuredPower = getMeasuredPower(appleManufData, scanRecord, isEddystone, isiBeacon,
                                                 isBootloader);

            // The ID is the MAC with colons removed, for example 12:34:56:78:9A:BC becomes
            // 123456789ABC.
            return new ConfigurableDevice(DeviceType.PROXIMITY_BEACON,
                    DeviceId.fromString(unparsedScanRecord.device.getAddress().
                            replaceAll(":", "")), // proximity beacons are identified by their MAC
                    MacAddress.fromString(unparsedScanRecord.device.getAddress()),
                    "", "", false, false,
                    unparsedScanRecord.rssi,
                    measuredPower,
                    unparsedScanRecord.timestamp);
        } else {
            return null;
        }
    }

    /**
     * Verifies if given packet is from Estimote Location Beacon.
     * @return 'ConfigurableDevice' which assemby data contained in 'scanRecord' into a structure.
     * Returns null in case it's not a beacon.
     */
    private ConfigurableDevice checkForLocationBeacon(UnparsedScanRecord unparsedRecord) {
        final ScanRecord scanRecord = unparsedRecord.scanRecord;
        byte[] lbeaconPacket =
                scanRecord.getServiceData() != null ? scanRecord.getServiceData(DEVICE_ID_SERVICE) : null;
        byte[] estimoteManufData =
                scanRecord.getManufacturerSpecificData() != null ?
                        scanRecord.getManufacturerSpecificData(ESTIMOTE_MANUFACTURER_ID) : null;

        // At least 20 bytes are required because the version flags are read from bytes 17..19.
        if (lbeaconPacket != null && lbeaconPacket.length >= 20) {
            // Only the low nibble of the first byte is the packet type; only type 0 is handled.
            int packetType = lbeaconPacket[0] & 0xf;
            if (packetType == 0 && isConnectible(scanRecord)) {
                // The ID starts at byte 1 and is length minus 4 long; a 20-byte packet gives bytes
                // 1..16, ending just before the version flags.
                byte[] lbeaconId = new byte[lbeaconPacket.length - 4];
                System.arraycopy(lbeaconPacket, 1, lbeaconId, 0, lbeaconPacket.length - 4);

                byte[] versionFlags = new byte[3];
                System.arraycopy(lbeaconPacket, 17, versionFlags, 0, 3);

                boolean isShaken = false;
                boolean isAway = false;
                // Default used when no matching manufacturer block is present.
                int measurePower = -12;

                // Length above 5 ensures index 5 exists before it is read.
                if (estimoteManufData != null && estimoteManufData.length > 5 &&
                    (estimoteManufData[0] & 0xff) == ESTIMOTE_PACKET_TYPE) {
                    // Bit 0 of byte 1 is shaken. Away needs bit 1 and an rssi at least the signed
                    // power in byte 5: power -70 with rssi -65 gives true, with rssi -80 false.
                    isShaken = (estimoteManufData[1] & 0x1) > 0;
                    isAway = ((estimoteManufData[1] >> 1) & 0x1) > 0 &&
                             estimoteManufData[5] <= unparsedRecord.rssi;
                    measurePower = estimoteManufData[5];
                }

                return new ConfigurableDevice(
                        DeviceType.LOCATION_BEACON,
                        DeviceId.fromBytes(lbeaconId),
                        MacAddress.fromString(unparsedRecord.device.getAddress()),
                        getAppVersionFromBytes(versionFlags),
                        getBootloaderVersionFromBytes(versionFlags),
                        isShaken,
                        isAway,
                        unparsedRecord.rssi,
                        measurePower,
                        unparsedRecord.timestamp);
            }
        }

        return null;
    }

    /**
     * Verifies if given packet is from Nearable.
     * @return 'ConfigurableDevice' which assemby data contained in 'scanRecord' into a structure.
     * Returns null in case it's not a beacon.
     */
    private ConfigurableDevice checkForNearable(UnparsedScanRecord unparsedRecord) {
        // Called directly, so the nested parser's listener is never invoked.
        Nearable parsedNearable = nearableParser.tryParse(unparsedRecord);
        if (parsedNearable != null) {
            DeviceId deviceId = DeviceId.fromString(parsedNearable.identifier);

            MacAddress macAddress;
            // Connectable packets supply the MAC and refresh the map entry.
            if (isConnectible(unparsedRecord.scanRecord)) {
                macAddress = MacAddress.fromString(unparsedRecord.device.getAddress());

                clearNearableCacheIfLimitReached();
                nearablesConnectableMac.put(deviceId, macAddress);
            } else {
                // Null when this identifier was never seen connectable or the map was cleared; the
                // method then returns null.
                macAddress = nearablesConnectableMac.get(deviceId);
            }

            if (macAddress != null) {
                return new ConfigurableDevice(DeviceType.NEARABLE, deviceId, macAddress,
                                              parsedNearable.firmwareVersion,
                                              parsedNearable.bootloaderVersion,
                                              false, false,
                                              unparsedRecord.rssi,
                                              -12,
                                              unparsedRecord.timestamp);
            }
        }

        return null;
    }

    private void clearNearableCacheIfLimitReached() {
        //TODO it's a very dumb implementation, because it clears everything out when the capacity is reached.
        //TODO Map can be replaced with some LRU implementation
        if (nearablesConnectableMac.size() > MAX_NEARABLE_CACHE_MAP_SIZE) {
            nearablesConnectableMac.clear();
        }
    }

    private boolean isBootloaderScanRecord(byte[] appleManufData, ScanRecord scanRecord) {
        return scanRecord.getServiceData() != null &&
               scanRecord.getServiceData().size() == 1 &&
               scanRecord.getServiceData().containsKey(BEACON_SERVICE_DATA) &&
               scanRecord.getServiceData(BEACON_SERVICE_DATA).length ==
               BOOTLOADER_SERVICE_DATA_LENGTH &&
               appleManufData == null;
    }

    /**
     * The first true flag wins; with none set the result is 0.
     */
    private int getMeasuredPower(byte[] appleManufData, ScanRecord scanRecord, boolean isEddystone,
                                 boolean isiBeacon, boolean isBootloader) {
        int measuredPower = 0;

        if (isEddystone) {
            // getBytes() is the whole raw advertisement, so offset 12 counts from its start. A
            // stored byte of -20 gives -61.
            measuredPower = scanRecord.getBytes()[12] - 41;
        } else if (isiBeacon) {
            measuredPower = appleManufData[appleManufData.length - 1];
        } else if (isBootloader) {
            measuredPower = scanRecord.getServiceData(BEACON_SERVICE_DATA)[6];
        }

        return measuredPower;
    }

    /**
     * Checks if packet is connectable using it's flags.
     */
    private boolean isConnectible(final ScanRecord scanRecord) {
        // Tests bit value 2: flags 0x06 pass and 0x04 fail.
        return ((scanRecord.getAdvertiseFlags() & 2) == 2);
    }

    /**
     * For version flags {0x32, 0x14, 0x21}, major is the low nibble of byte 1 (4), minor the high
     * nibble of byte 0 (3) and patch its low nibble (2), giving "4.3.2".
     */
    private String getAppVersionFromBytes(byte[] bytes) {
        int major = bytes[1] & 0xf;
        int minor = (bytes[0] & 0xf0) >> 4;
        int patch = bytes[0] & 0xf;

        return major + "." + minor + "." + patch;
    }

    /**
     * For the same flags {0x32, 0x14, 0x21}, byte 2 gives major 2 and minor 1, and the high nibble
     * of byte 1 gives patch 1, so the result is "2.1.1". Byte 1 is shared with the app version.
     */
    private String getBootloaderVersionFromBytes(byte[] bytes) {
        int major = (bytes[2] & 0xf0) >> 4;
        int minor = bytes[2] & 0xf;
        int patch = (bytes[1] & 0xf0) >> 4;

        return major + "." + minor + "." + patch;
    }

}
