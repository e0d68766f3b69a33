/*
 * Turns raw BLE scan records into Eddystone packet objects, and encodes URLs for writing back into
 * URL frames. tryParse unpacks an UnparsedScanRecord and passes it to parseEddystone. That method
 * first checks isEddystone and reads the TX power from service data byte 1. It then picks the UID,
 * URL or telemetry branch from the frame-type byte and fills only that branch's fields, leaving
 * the others null. URL frames are decoded through the URL_SCHEMES and BYTE_EXPANSIONS tables, and
 * the static urlToBytes methods run the same tables in reverse.
 */
package com.estimote.coresdk.recognition.internal.parsers;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.internal.estimators.caches.RssiCache;
import com.estimote.coresdk.recognition.packets.Eddystone;
import com.estimote.coresdk.recognition.packets.EddystoneTelemetry;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.android_21.ByteUtils;
import com.estimote.coresdk.repackaged.android_21.ScanRecord;
import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.ByteString;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Consumes ScanRecords and builds Eddystone packets (UID, URL and telemetry).
 */
public class EddystoneParser extends AbstractParser<Eddystone> {

    /**
     * The key for both checks in isEddystone: it must appear in the record's service UUID list,
     * and service data is read under it.
     */
    private static final ParcelUuid EDDYSTONE_SERVICE_UUID = new ParcelUuid(UUID.fromString("0000feaa-0000-1000-8000-00805f9b34fb"));

    /**
     * Single code bytes that stand for a domain suffix. Codes 0x00–0x06 include a trailing slash
     * and 0x07–0x0d do not. encodedUrl uses the table to decode and the urlToBytes methods use it
     * to encode. It is wrapped unmodifiable because it is shared static state.
     */
    private static final Map<Byte, String> BYTE_EXPANSIONS;
    static {
        Map<Byte, String> commonUrls = new HashMap<>();
        commonUrls.put((byte)0x00, ".com/");
        commonUrls.put((byte)0x01, ".org/");
        commonUrls.put((byte)0x02, ".edu/");
        commonUrls.put((byte)0x03, ".net/");
        commonUrls.put((byte)0x04, ".info/");
        commonUrls.put((byte)0x05, ".biz/");
        commonUrls.put((byte)0x06, ".gov/");
        commonUrls.put((byte)0x07, ".com");
        commonUrls.put((byte)0x08, ".org");
        commonUrls.put((byte)0x09, ".edu");
        commonUrls.put((byte)0x0a, ".net");
        commonUrls.put((byte)0x0b, ".info");
        commonUrls.put((byte)0x0c, ".biz");
        commonUrls.put((byte)0x0d, ".gov");
        BYTE_EXPANSIONS = Collections.unmodifiableMap(commonUrls);
    }

    /**
     * The URL prefix code, taken from the low nibble of service data byte 2, mapped to the scheme
     * string it replaces.
     */
    private static final Map<Byte, String> URL_SCHEMES;
    static {
        Map<Byte, String> urlSchemes = new HashMap<>();
        urlSchemes.put((byte)0x00, "http://www.");
        urlSchemes.put((byte)0x01, "https://www.");
        urlSchemes.put((byte)0x02, "http://");
        urlSchemes.put((byte)0x03, "https://");
        URL_SCHEMES = Collections.unmodifiableMap(urlSchemes);
    }

    public EddystoneParser(RssiCache rssiCache, Listener<Eddystone> listener) {
        super(rssiCache, listener);
    }

    @Override
    public Eddystone tryParse(UnparsedScanRecord unparsedScanRecord) {
        // The raw rssi is passed through unchanged; rssiCache is not consulted here, unlike in the
        // location parser. The record's timestamp becomes scanTime and getTime() supplies the
        // Date.
        return parseEddystone(unparsedScanRecord.device,
                unparsedScanRecord.rssi,
                unparsedScanRecord.scanRecord,
                unparsedScanRecord.timestamp,
                unparsedScanRecord.getTime());
    }

    public static boolean isEddystone(ScanRecord scanRecord) {
        // The checks short-circuit, so a null record, a missing UUID list or empty service data
        // gives false before any array is indexed.
        return scanRecord != null
                && scanRecord.getServiceUuids() != null
                && scanRecord.getServiceUuids().contains(EDDYSTONE_SERVICE_UUID)
                && scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID) != null
                && scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID).length > 0;
    }

    public Eddystone parseEddystone(BluetoothDevice device, int rssi, ScanRecord scanRecord, long scanTime, Date timestamp) {
        if (!isEddystone(scanRecord)) {
            return null;
        }

        // A Java byte is signed, so a stored 0xEB comes out as -21.
        int txPowerAtOneMeter = scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID)[1];

        Eddystone eddystone = null;

        // Branches are tried in order and the first match wins. A record that matches none of them
        // yields null.
        if(isUidPacket(scanRecord)) {
            // Namespace and instance are sliced from the whole raw advertisement, not from the
            // service data array: 10 bytes from offset 13 and 6 bytes from offset 23. That gives
            // 20 and 12 hex characters.
            eddystone = new Eddystone(
                    MacAddress.fromString(device.getAddress()),
                    txPowerAtOneMeter,
                    rssi,
                    timestamp,
                    ByteString.of(scanRecord.getBytes(), 13, 10).hex(),
                    ByteString.of(scanRecord.getBytes(), 23, 6).hex(),
                    null,
                    null,
                    null,
                    null
            );
        } else if (isUrlPacket(scanRecord)){
            eddystone = new Eddystone(
                    MacAddress.fromString(device.getAddress()),
                    txPowerAtOneMeter,
                    rssi,
                    timestamp,
                    null,
                    null,
                    url(scanRecord),
                    null,
                    null,
                    null
            );
        } else if (isTelemetryPacket(scanRecord)) {
            // Telemetry frames get a TX power of 0 and carry scanTime together with the decoded
            // telemetry.
            eddystone = new Eddystone(
                    MacAddress.fromString(device.getAddress()),
                    0,
                    rssi,
                    timestamp,
                    null,
                    null,
                    null,
                    scanTime,
                    extractTelemetry(scanRecord),
                    null);
        }
        return eddystone;
    }

    private boolean isTelemetryPacket(ScanRecord scanRecord) {
        // Unlike the other two checks, this one reads raw record byte 11 and keeps its upper
        // nibble. It matches when that nibble is 0x2.
        byte frameType = (byte)((scanRecord.getBytes()[11] & 0b11110000));
        return frameType == ((byte)0b00100000);
    }

    private boolean isUidPacket(ScanRecord scanRecord) {
        byte[] serviceData = scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID);
        // A UID frame has 0 in the upper nibble of service data byte 0. A URL frame has 1 there,
        // tested below.
        return serviceData != null
                && (serviceData[0] & 0b11110000) == (byte)0b00000000;
    }

    private boolean isUrlPacket(ScanRecord scanRecord) {
        byte[] serviceData = scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID);
        return serviceData != null
                && (serviceData[0] & 0b11110000) == (byte)0b00010000;
    }

    /*
     * Eddystone service data of url packets consists of:
     * frame type
     * tx power at 1m
     * url scheme from the restricted list
     * encoded url
     */
    public static String url(ScanRecord scanRecord) {
        // Fewer than three bytes means there is no scheme byte, so the URL is empty.
        if (scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID).length < 3)
            return "";
        return urlScheme((byte) (scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID)[2] & 0x0F))
                + encodedUrl(scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID), 3);
    }

    public static String urlScheme(byte code) {
        String scheme = URL_SCHEMES.get(code);
        return scheme != null ? scheme : "http://";
    }

    public static String encodedUrl(byte[] url, int start) {
        StringBuilder urlBuilder = new StringBuilder();
        // Each byte from start onward is either replaced by its suffix (0x00–0x0d) or appended as
        // the character with that code.
        for(int i = start; i < url.length; i++) {
            String expansion = urlExpansionsForByte(url[i]);
            if (expansion != null) {
                urlBuilder.append(expansion);
            } else {
                urlBuilder.append((char)url[i]);
            }
        }
        return urlBuilder.toString();
    }

    public static String urlExpansionsForByte(byte code) {
        return BYTE_EXPANSIONS.get(code);
    }

    private EddystoneTelemetry extractTelemetry(ScanRecord scanRecord) {

        // All values are big-endian and read from fixed offsets in the raw record. Bytes 13–14 are
        // read unsigned. Bytes 15–16 are converted to signed 16-bit and divided by 256, so a
        // signed 6272 gives 24.5. Bytes 17–20 are read as a 32-bit value, and bytes 21–24
        // likewise, then multiplied by 100 as a long.
        return new EddystoneTelemetry(
                unsignedBytesToInt16(scanRecord.getBytes(), 13),
                ByteUtils.unsignedToSigned(unsignedBytesToInt16(scanRecord.getBytes(), 15), 16) / 256.0,
                unsignedBytesToInt32(scanRecord.getBytes(), 17),
                unsignedBytesToInt32(scanRecord.getBytes(), 21) * 100L
                );
    }

    private int unsignedBytesToInt32(byte[] bytes, int offset) {
        // Big-endian: bytes 00 00 01 2C give 300.
        return (unsignedByteToInt(bytes[offset]) << 24) + (unsignedByteToInt(bytes[offset+1]) << 16)
                + (unsignedByteToInt(bytes[offset+2]) << 8) + unsignedByteToInt(bytes[offset+3]);
    }

    private int unsignedBytesToInt16(byte[] bytes, int offset) {
        // Big-endian: bytes 0B B8 give 3000.
        return unsignedByteToInt(bytes[offset + 1]) + (unsignedByteToInt(bytes[offset]) << 8);
    }

    private int unsignedByteToInt(byte value) {
        // The mask keeps the 0–255 range, so byte 0xFF becomes 255, not -1.
        return value & 0xFF;
    }

    public static byte[] urlToBytes(String url) {
        Preconditions.checkNotNull(url, "Url cannot be null");
        Preconditions.checkArgument(doesStartWithValidScheme(url), "URL needs to start with "+URL_SCHEMES.values());
        for(Map.Entry<Byte, String> urlScheme : URL_SCHEMES.entrySet()) {
            if (url.startsWith(urlScheme.getValue())) {
                // String.replace swaps every occurrence of the scheme text, not only the leading
                // one.
                url = url.replace(urlScheme.getValue(), String.valueOf((char) urlScheme.getKey().byteValue()));
            }
        }
        for(Map.Entry<Byte, String> urlExpansion : BYTE_EXPANSIONS.entrySet()) {
            url = url.replace(urlExpansion.getValue(), String.valueOf((char)urlExpansion.getKey().byteValue()));
        }
        Preconditions.checkArgument(url.length() <= 17, "URL cannot be bigger than 17 bytes.");
        byte[] result = new byte[url.length()];
        for(int i = 0; i < url.length(); i++) {
            // Each character is narrowed to its low byte, so the code characters become their
            // table bytes.
            result[i] = (byte) url.charAt(i);
        }
        return result;
    }

    /*
     *  The first byte holds the length of the encoded url, the remaining
     *  15 bytes hold the encoded url padded with zeros.
     */
    public static byte[] urlToBytesForSticker(String url) {
        Preconditions.checkNotNull(url, "Url cannot be null");
        Preconditions.checkArgument(doesStartWithValidScheme(url), "URL needs to start with "+URL_SCHEMES.values());
        for(Map.Entry<Byte, String> urlScheme : URL_SCHEMES.entrySet()) {
            if (url.startsWith(urlScheme.getValue())) {
                url = url.replace(urlScheme.getValue(), String.valueOf((char) urlScheme.getKey().byteValue()));
            }
        }
        for(Map.Entry<Byte, String> urlExpansion : BYTE_EXPANSIONS.entrySet()) {
            url = url.replace(urlExpansion.getValue(), String.valueOf((char)urlExpansion.getKey().byteValue()));
        }
        Preconditions.checkArgument(url.length() <= 15, "URL for sticker cannot be bigger than 15 bytes.");
        byte[] result = new byte[16];
        result[0] = (byte) url.length();
        for (int i = 1; i < result.length; i++) {
            if(i-1 < url.length()) {
                result[i] = (byte)url.charAt(i - 1);
            } else {
                result[i] = 0;
            }
        }
        return result;
    }

    private static boolean doesStartWithValidScheme(String url) {
        for(String urlScheme : URL_SCHEMES.values()) {
            if (url.startsWith(urlScheme)) {
                return true;
            }
        }
        return false;
    }
}
