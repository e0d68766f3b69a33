/*
 * Recognises Nearable advertisements and decodes their 20-byte manufacturer payload into a
 * Nearable. isNearable accepts only records with an empty service-data map and exactly 20 bytes
 * under manufacturer ID 349, and parseNearable also requires protocol version 1 in byte 0. The
 * remaining fields sit at fixed offsets: bytes 1-8 are the identifier and region, 9 is hardware,
 * 10 is firmware or bootloader, 11-13 hold temperature, voltage and motion bits, 14-16 are
 * acceleration, 17-18 are durations, and 19 holds firmware state and power. Several bytes are
 * shared, so each decoder masks only its own bits.
 */
package com.estimote.coresdk.recognition.internal.parsers;

import android.os.ParcelUuid;

import com.estimote.coresdk.cloud.model.BroadcastingPower;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.internal.estimators.caches.RssiCache;
import com.estimote.coresdk.recognition.packets.Nearable;
import com.estimote.coresdk.recognition.packets.Nearable.BatteryLevel;
import com.estimote.coresdk.recognition.packets.Nearable.FirmwareState;
import com.estimote.coresdk.repackaged.android_21.ScanRecord;
import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.ByteString;

import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class NearableParser extends AbstractParser<Nearable> {

  public static final String UNKNOWN = "Unknown";
  private static final String UUID_STATIC_PART = "d0d3fa86-ca76-45ec-9bd9-6af4";
  private static final int ESTIMOTE_MANUFACTURER_ID = 349;
  private static final int MANUFACTURER_SPECIFIC_DATA_LENGTH = 20;

  public NearableParser(RssiCache rssiCache, Listener<Nearable> listener) {
    super(rssiCache, listener);
  }

  @Override protected Nearable tryParse(UnparsedScanRecord scanRecord) {
    return parseNearable(scanRecord.scanRecord, scanRecord.rssi, scanRecord.getTime());
  }

  /**
   * Returns null when the record is not a Nearable or uses a protocol version other than 1.
   * Otherwise every field is read from the fixed offsets.
   */
  private Nearable parseNearable(ScanRecord scanRecord, int rssi, Date measuredAt) {
    if (!isNearable(scanRecord)) {
      return null;
    }
    byte[] manufacturerData = scanRecord.getManufacturerSpecificData(ESTIMOTE_MANUFACTURER_ID);
    byte protocolVersion = manufacturerData[0];
    if (protocolVersion != 1) {
      return null;
    }

    // Eight bytes starting at offset 1 become 16 hex characters, used both as the Nearable
    // identifier and as the source of the region.
    String hexString = ByteString.of(manufacturerData, 1, 8).hex();
    BeaconRegion region = parseRegion(hexString);
    FirmwareState firmwareState = parseFirmwareState(manufacturerData[19]);
    String hardwareVersion = parseHardwareVersion(manufacturerData[9]);
    String firmwareVersion = parseFirmwareVersion(manufacturerData[10]);
    // Byte 10 is read twice: firmware codes are 0x81 and 0x82, and the bootloader code is 0x01. So
    // at most one of the two versions is known and the other stays Unknown.
    String bootloaderVersion = parseBootloaderVersion(manufacturerData[10]);
    double temperature = parseTemperature(manufacturerData);

    boolean currentMotionState = parseMotionState(manufacturerData[13]);
    double xAxisAcceleration = parseAcceleration(manufacturerData[14]);
    double yAxisAcceleration = parseAcceleration(manufacturerData[15]);
    double zAxisAcceleration = parseAcceleration(manufacturerData[16]);
    long currentMotionStateDuration = parseMotionStateDuration(manufacturerData[17]);
    long lastMotionStateDuration = parseMotionStateDuration(manufacturerData[18]);

    // Bit 0x80 of byte 13 says which kind of voltage the packet carries. The other kind is
    // reported as 0.
    double idleBatteryVoltage = parseIdleBatteryVoltage(manufacturerData);
    double stressBatteryVoltage = parseStressBatteryVoltage(manufacturerData);
    BatteryLevel batteryLevel = batteryLevel(idleBatteryVoltage, stressBatteryVoltage);

    BroadcastingPower broadcastingPower = parseBroadcastingPower(manufacturerData[19]);

    return new Nearable(
        hexString,
        region,
        firmwareState,
        hardwareVersion,
        firmwareVersion,
        bootloaderVersion,
        temperature,
        measuredAt,
        rssi,
        currentMotionState,
        xAxisAcceleration,
        yAxisAcceleration,
        zAxisAcceleration,
        currentMotionStateDuration,
        lastMotionStateDuration,
        batteryLevel,
        broadcastingPower);
  }

  public static boolean isNearable(ScanRecord scanRecord) {
    if (scanRecord == null) {
      return false;
    }

    Map<ParcelUuid, byte[]> serviceData = scanRecord.getServiceData();
    // Any service data at all disqualifies the record, which keeps Nearables apart from
    // service-data packets such as Mirror. A null map is rejected too.
    if (serviceData == null || serviceData.size() != 0) {
      return false;
    }

    byte[] data = scanRecord.getManufacturerSpecificData(ESTIMOTE_MANUFACTURER_ID);
    if (data == null || data.length != MANUFACTURER_SPECIFIC_DATA_LENGTH) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * The 28-character static prefix plus the first 8 hex characters makes a full UUID. For example,
   * the suffix 0123456789abcdef gives UUID prefix + 01234567, major 0x89ab = 35243 and minor
   * 0xcdef = 52719.
   */
  private BeaconRegion parseRegion(String uuidSuffix) {
    String regionId = "nearable-" + uuidSuffix;
    String uuid = UUID_STATIC_PART + uuidSuffix.substring(0, 8);
    int major = Integer.parseInt(uuidSuffix.substring(8, 12), 16);
    int minor = Integer.parseInt(uuidSuffix.substring(12), 16);

    return new BeaconRegion(regionId, UUID.fromString(uuid), major, minor);
  }

  private double parseTemperature(byte[] manufacturerData) {
    double temperature;
    // A 12-bit value (low nibble of byte 12, then byte 11) is shifted into the top of 16 bits, so
    // bit 0x8000 is its sign. Example: bytes 0x80 and 0x01 give 0x1800, which is 24.0; 0xff and
    // 0x0f give 0xfff0, which is (32752-32768)/256 = -0.0625. Positive values round up and
    // negative values round down to 3 decimals.
    int tempId = ((((manufacturerData[12] & 0xff) << 8) + (manufacturerData[11] & 0xff)) & 0xfff) << 4;
    if ((tempId & 0x8000) == 0) {
      double rawTemp = (tempId & 0xffff) / 256.0;
      temperature = Math.ceil(rawTemp * 1000.0) / 1000.0;
    } else {
      double rawTemp = ((tempId & 0x7fff) - 32768) / 256.0;
      temperature = Math.floor(rawTemp * 1000.0) / 1000.0;
    }
    return temperature;
  }

  private double parseAcceleration(byte accelerationByte) {
    // The byte is signed, so 64 gives 1000.0 and -128 gives -2000.0.
    return accelerationByte * 15.625;
  }

  private double parseIdleBatteryVoltage(byte[] manufacturerData) {
    return (manufacturerData[13] & 0x80) != 0 ? 0 : countRealVoltage(manufacturerData);
  }

  private double parseStressBatteryVoltage(byte[] manufacturerData) {
    return (manufacturerData[13] & 0x80) == 0 ? 0 : countRealVoltage(manufacturerData);
  }

  private double countRealVoltage(byte[] manufacturerData) {
    // Takes bits 4-13 of byte13:byte12, a 10-bit value that leaves out the 0x40 and 0x80 flags of
    // byte 13 and the temperature nibble of byte 12. It is scaled to 3.6 V full range and rounded
    // to 3 decimals, e.g. 850 gives 2.991.
    int voltID = ((manufacturerData[13] & 0xff) << 8) + (manufacturerData[12] & 0xff);
    int voltage = (voltID >>> 4) & 0x3ff;
    double realVoltage = 3.5999999999999996 * voltage / 1023.0;
    return Math.round(realVoltage * 1000.0) / 1000.0;
  }

  /**
   * Grades by idle voltage: at least 2.95 is HIGH, 2.7 up to 2.95 is MEDIUM, above 0 is LOW, and 0
   * is UNKNOWN. A zero idle voltage is what a stress-voltage packet yields.
   */
  private BatteryLevel batteryLevel(double idleBatteryVoltage, double stressBatteryVoltage) {
    if (idleBatteryVoltage >= 2.95) {
      return BatteryLevel.HIGH;
    } else if (idleBatteryVoltage < 2.95 && idleBatteryVoltage >= 2.7) {
      return BatteryLevel.MEDIUM;
    } else if (idleBatteryVoltage > 0) {
      return BatteryLevel.LOW;
    } else {
      return BatteryLevel.UNKNOWN;
    }
  }

  private FirmwareState parseFirmwareState(byte input) {
    // Bit 0x40 of byte 19 selects APP; the low nibble of the same byte holds the power code.
    boolean state = (input & 0x40) == 0x40;
    return state ? FirmwareState.APP : FirmwareState.BOOTLOADER;
  }

  private String parseHardwareVersion(byte hardId) {
    String hardwareVersion = UNKNOWN;
    // The switch is on a signed byte; codes other than 1-4 leave Unknown.
    switch (hardId) {
      case 0x01:
        hardwareVersion = "D3.2";
        break;
      case 0x02:
        hardwareVersion = "D3.3";
        break;
      case 0x03:
        hardwareVersion = "D3.4";
        break;
      case 0x04:
        hardwareVersion = "SB0";
        break;
    }
    return hardwareVersion;
  }

  private String parseFirmwareVersion(byte input) {
    String firmwareVersion = UNKNOWN;
    switch (input) {
      // The casts are needed because 0x81 and 0x82 exceed the byte range as int literals; they
      // match the bytes -127 and -126.
      case (byte) 0x81:
        firmwareVersion = "SA1.0.0";
        break;
      case (byte) 0x82:
        firmwareVersion = "SA1.0.1";
        break;
    }
    return firmwareVersion;
  }

  private String parseBootloaderVersion(byte input) {
    String bootloaderVersion = UNKNOWN;
    switch (input) {
      case 0x01:
        bootloaderVersion = "SB1.0.0";
        break;
    }
    return bootloaderVersion;
  }

  private BroadcastingPower parseBroadcastingPower(byte input) {
    // Codes 0..7 map to levels 1..8 in order, and codes 8..15 fall back to LEVEL_4, the same as 3.
    byte power = (byte) (input & 0x0f);
    BroadcastingPower broadcastingPower = BroadcastingPower.LEVEL_4;
    switch (power) {
      case 0:
        broadcastingPower = BroadcastingPower.LEVEL_1;
        break;
      case 1:
        broadcastingPower = BroadcastingPower.LEVEL_2;
        break;
      case 2:
        broadcastingPower = BroadcastingPower.LEVEL_3;
        break;
      case 3:
        broadcastingPower = BroadcastingPower.LEVEL_4;
        break;
      case 4:
        broadcastingPower = BroadcastingPower.LEVEL_5;
        break;
      case 5:
        broadcastingPower = BroadcastingPower.LEVEL_6;
        break;
      case 6:
        broadcastingPower = BroadcastingPower.LEVEL_7;
        break;
      case 7:
        broadcastingPower = BroadcastingPower.LEVEL_8;
        break;
    }
    return broadcastingPower;
  }

  private long parseMotionStateDuration(byte input) {
    long value;
    // The top two bits are the unit and the low six bits the count. The mask after >>> drops the
    // sign extension that comes from promoting a negative byte. Unit 3 means days below 32 and
    // weeks from 32 up. For example, 0x43 gives 180 s, 0xC5 gives 5 days (432000 s), and 0xE2
    // gives 2 weeks (1209600 s).
    byte unit = (byte) ((input >>> 6) & 0x03);
    byte realValue = (byte) (input & 0x3f);
    switch (unit) {
      case (byte) 0x00:
        value = realValue;
        break;
      case (byte) 0x01:
        value = TimeUnit.MINUTES.toSeconds(realValue);
        break;
      case (byte) 0x02:
        value = TimeUnit.HOURS.toSeconds(realValue);
        break;
      default:
        if (realValue < 32) {
          value = TimeUnit.DAYS.toSeconds(realValue);
        } else {
          realValue -= 32;
          value = 7 * TimeUnit.DAYS.toSeconds(realValue);
        }
    }
    return value;
  }

  private boolean parseMotionState(byte motionStateByte) {
    // Bit 0x40 of byte 13 is the motion flag; its other bits feed the voltage decoders.
    return (motionStateByte & 0x40) == 0x40;
  }
}
