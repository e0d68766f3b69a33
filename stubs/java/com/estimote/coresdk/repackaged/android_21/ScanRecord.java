// Stands in for the repackaged scan record: parses the advertisement's length-type-value structures.
package com.estimote.coresdk.repackaged.android_21;

import android.os.ParcelUuid;
import android.util.SparseArray;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScanRecord {
    private static final int DATA_TYPE_FLAGS = 0x01;
    private static final int DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL = 0x02;
    private static final int DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE = 0x03;
    private static final int DATA_TYPE_SERVICE_UUIDS_32_BIT_PARTIAL = 0x04;
    private static final int DATA_TYPE_SERVICE_UUIDS_32_BIT_COMPLETE = 0x05;
    private static final int DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL = 0x06;
    private static final int DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE = 0x07;
    private static final int DATA_TYPE_LOCAL_NAME_SHORT = 0x08;
    private static final int DATA_TYPE_LOCAL_NAME_COMPLETE = 0x09;
    private static final int DATA_TYPE_TX_POWER_LEVEL = 0x0A;
    private static final int DATA_TYPE_SERVICE_DATA_16_BIT = 0x16;
    private static final int DATA_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    private final int advertiseFlags;
    private final List<ParcelUuid> serviceUuids;
    private final SparseArray<byte[]> manufacturerSpecificData;
    private final Map<ParcelUuid, byte[]> serviceData;
    private final int txPowerLevel;
    private final String deviceName;
    private final byte[] bytes;

    private ScanRecord(List<ParcelUuid> serviceUuids, SparseArray<byte[]> manufacturerData,
                       Map<ParcelUuid, byte[]> serviceData, int advertiseFlags, int txPowerLevel,
                       String deviceName, byte[] bytes) {
        this.serviceUuids = serviceUuids;
        this.manufacturerSpecificData = manufacturerData;
        this.serviceData = serviceData;
        this.advertiseFlags = advertiseFlags;
        this.txPowerLevel = txPowerLevel;
        this.deviceName = deviceName;
        this.bytes = bytes;
    }

    public int getAdvertiseFlags() { return advertiseFlags; }

    /** Null when the record lists no service UUID. */
    public List<ParcelUuid> getServiceUuids() { return serviceUuids; }

    public SparseArray<byte[]> getManufacturerSpecificData() { return manufacturerSpecificData; }

    public byte[] getManufacturerSpecificData(int manufacturerId) { return manufacturerSpecificData.get(manufacturerId); }

    public Map<ParcelUuid, byte[]> getServiceData() { return serviceData; }

    public byte[] getServiceData(ParcelUuid serviceDataUuid) {
        return serviceDataUuid == null ? null : serviceData.get(serviceDataUuid);
    }

    public int getTxPowerLevel() { return txPowerLevel; }

    public String getDeviceName() { return deviceName; }

    public byte[] getBytes() { return bytes; }

    /** Parses raw advertisement bytes; returns null when they are malformed. */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) return null;
        int currentPos = 0;
        int advertiseFlag = -1;
        List<ParcelUuid> serviceUuids = new ArrayList<>();
        String localName = null;
        int txPowerLevel = Integer.MIN_VALUE;
        SparseArray<byte[]> manufacturerData = new SparseArray<>();
        Map<ParcelUuid, byte[]> serviceData = new HashMap<>();
        // Each field here is copied with Arrays.copyOfRange, which pads with zeros when a length
        // byte runs past the end of the record. So a truncated last field (name, UUID list,
        // service or manufacturer data) parses here as zero-filled bytes. Android's ScanRecord
        // instead copies with System.arraycopy, fails on the short read and returns null.
        try {
            while (currentPos < scanRecord.length) {
                int length = scanRecord[currentPos++] & 0xFF;
                if (length == 0) break;
                int dataLength = length - 1;
                int fieldType = scanRecord[currentPos++] & 0xFF;
                switch (fieldType) {
                    case DATA_TYPE_FLAGS:
                        advertiseFlag = scanRecord[currentPos] & 0xFF;
                        break;
                    case DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL:
                    case DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE:
                        parseServiceUuids(scanRecord, currentPos, dataLength, 2, serviceUuids);
                        break;
                    case DATA_TYPE_SERVICE_UUIDS_32_BIT_PARTIAL:
                    case DATA_TYPE_SERVICE_UUIDS_32_BIT_COMPLETE:
                        parseServiceUuids(scanRecord, currentPos, dataLength, 4, serviceUuids);
                        break;
                    case DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL:
                    case DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE:
                        parseServiceUuids(scanRecord, currentPos, dataLength, 16, serviceUuids);
                        break;
                    case DATA_TYPE_LOCAL_NAME_SHORT:
                    case DATA_TYPE_LOCAL_NAME_COMPLETE:
                        localName = new String(Arrays.copyOfRange(scanRecord, currentPos, currentPos + dataLength));
                        break;
                    case DATA_TYPE_TX_POWER_LEVEL:
                        txPowerLevel = scanRecord[currentPos];
                        break;
                    case DATA_TYPE_SERVICE_DATA_16_BIT:
                        ParcelUuid uuid = BluetoothUuid.parseUuidFrom(Arrays.copyOfRange(scanRecord, currentPos, currentPos + 2));
                        serviceData.put(uuid, Arrays.copyOfRange(scanRecord, currentPos + 2, currentPos + dataLength));
                        break;
                    case DATA_TYPE_MANUFACTURER_SPECIFIC_DATA:
                        int manufacturerId = ((scanRecord[currentPos + 1] & 0xFF) << 8) + (scanRecord[currentPos] & 0xFF);
                        manufacturerData.put(manufacturerId, Arrays.copyOfRange(scanRecord, currentPos + 2, currentPos + dataLength));
                        break;
                    default:
                        break;
                }
                currentPos += dataLength;
            }
            return new ScanRecord(serviceUuids.isEmpty() ? null : serviceUuids, manufacturerData, serviceData,
                    advertiseFlag, txPowerLevel, localName, scanRecord);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void parseServiceUuids(byte[] scanRecord, int currentPos, int dataLength, int uuidLength,
                                          List<ParcelUuid> serviceUuids) {
        while (dataLength > 0) {
            serviceUuids.add(BluetoothUuid.parseUuidFrom(Arrays.copyOfRange(scanRecord, currentPos, currentPos + uuidLength)));
            dataLength -= uuidLength;
            currentPos += uuidLength;
        }
    }
}
