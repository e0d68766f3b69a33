/*
 * Converts between the raw bytes of beacon characteristics and typed setting values. Each
 * converter pairs fromBytes with toBytes, an isValid check and a message for rejected input, and
 * the private helpers read multi-byte numbers little-endian. Flag converters take the current
 * characteristic bytes as prevBytes, change only their own bits in place and return the same
 * array, so the caller must pass the current value to keep the other flags. Read-only converters
 * throw from toBytes, and write-only ones throw from fromBytes.
 */
package com.estimote.mgmtsdk.feature.settings.mapping;

import android.bluetooth.BluetoothGattCharacteristic;

import com.estimote.coresdk.cloud.model.BroadcastingPower;
import com.estimote.coresdk.cloud.model.BroadcastingScheme;
import com.estimote.coresdk.cloud.model.ConditionalBroadcasting;
import com.estimote.coresdk.recognition.internal.parsers.EddystoneParser;
import com.estimote.coresdk.repackaged.android_21.ByteUtils;
import com.estimote.coresdk.repackaged.guava.HashCode;
import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.ByteString;
import com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteService;
import com.estimote.mgmtsdk.feature.settings.api.MotionState;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public class BeaconPropertyConverters {

    /**
     * The pattern is anchored and needs at least one digit, so an empty string never matches; both
     * letter cases pass.
     */
    private static final Pattern HEXADECIMAL_PATTERN = Pattern.compile("^[0-9a-fA-F]+$");

    public static final DeviceProperty.Converter<BroadcastingPower> BROADCASTING_POWER = new DeviceProperty.Converter<BroadcastingPower>() {
        @Override
        public BroadcastingPower fromBytes(byte[] bytes) {
            // bytes[0] is a signed Java byte, so a stored 0xEC reaches fromDbm as -20; the write
            // side emits powerInDbm in the unsigned 8-bit format.
            return BroadcastingPower.fromDbm(bytes[0]);
        }

        @Override
        public byte[] toBytes(byte[] prevBytes, BroadcastingPower value) {
            return ByteUtils.toByteArray(value.powerInDbm, BluetoothGattCharacteristic.FORMAT_UINT8);
        }

        @Override
        public boolean isValid(BroadcastingPower value) {
            return value != null;
        }

        @Override
        public String expectFormatMessage() {
            return "Broadcasting power must one of values: -30, -20, -16, -12, -8, -4, 0, 4";
        }

    };

    public static final DeviceProperty.Converter<Integer> ADVERTISING_INTERVAL = new DeviceProperty.Converter<Integer>() {
        @Override
        public Integer fromBytes(byte[] bytes) {
            // The register counts 0.625 ms units, little-endian: bytes {0x40, 0x06} give 1600
            // units, which is 1000 ms.
            return Math.round(0.625f * getUnsignedInt16(bytes));
        }

        @Override
        public byte[] toBytes(byte[] prevBytes, Integer value) {
            // The cast truncates, so 333 ms becomes 532 units and reads back as Math.round(332.5)
            // = 333; the 100..2000 range keeps the count within 160..3200, well inside 16 bits.
            return ByteUtils.toByteArray((int) (value / 0.625), BluetoothGattCharacteristic.FORMAT_UINT16);
        }

        @Override
        public boolean isValid(Integer value) {
            return value != null && 100 <= value && value <= 2000;
        }

        @Override
        public String expectFormatMessage() {
            return "Advertising interval needs to be between 100 and 2000ms.";
        }
    };

    public static final DeviceProperty.Converter<Integer> MAJOR_MINOR = new DeviceProperty.Converter<Integer>() {
        @Override
        public Integer fromBytes(byte[] bytes) {
            // Unsigned little-endian read giving 0..65535; isValid accepts only 1..65535 on the
            // way in.
            return getUnsignedInt16(bytes);
        }

        @Override
        public byte[] toBytes(byte[] prevBytes, Integer value) {
            return ByteUtils.toByteArray(value, BluetoothGattCharacteristic.FORMAT_UINT16);
        }

        @Override
        public boolean isValid(Integer value) {
            return value != null && 1 <= value && value <= 65535;
        }

        @Override
        public String expectFormatMessage() {
            return "Major/minor must be between [1..65535]";
        }
    };

    public static final DeviceProperty.Converter<UUID> UUID_CONVERTER = new DeviceProperty.Converter<UUID>() {
        @Override
        public UUID fromBytes(byte[] bytes) {
            // The first 16 bytes are printed as hex in array order, grouped 4-2-2-2-6 with dashes,
            // and parsed as a UUID.
            return UUID.fromString(uuidStringFromBytes(bytes));
        }

        @Override
        public byte[] toBytes(byte[] prevBytes, UUID value) {
            // Removing the dashes leaves 32 hex digits that HashCode.fromString parses into 16
            // bytes, in the same order fromBytes reads them.
            return HashCode.fromString(value.toString().replaceAll("-", "")).asBytes();
        }

        @Override
        public boolean isValid(UUID value) {
            return value != null;
        }

        @Override
        public String expectFormatMessage() {
            return "UUID must be 32 characters without dashes";
        }

    };

    public static final DeviceProperty.Converter<Boolean> BASIC_POWER_MODE = new DeviceProperty.Converter<Boolean>() {
        @Override
        public Boolean fromBytes(byte[] bytes) {
            // Bit 0 of byte 1 holds basic power mode; bit 1 of the same byte belongs to smart
            // power mode.
            return (bytes[1] & 1) == 1;
        }

        @Override
        public byte[] toBytes(byte[] prevBytes, Boolean value) {
            // The change is made in place and the same array is returned, so every other bit,
            // including the smart power flag, keeps the caller's value; prevBytes needs at least
            // two bytes.
            if (value) {
                prevBytes[1] |= 1;
            } else {
                prevBytes[1] &= ~1;
            }
            return prevBytes;
        }

        @Override
        public boolean isValid(Boolean value) {
            return value != null;
        }

        @Override
        public String expectFormatMessage() {
            return "Basic power mode is either enabled or disabled";
        }

    };

    public static final DeviceProperty.Converter<Boolean> SMART_POWER_MODE = new DeviceProperty.Converter<Boolean>() {
        @Override
        public Boolean fromBytes(byte[] bytes) {
            // The mask and the comparison both use 2, so only bit 1 counts, whatever basic mode
            // holds in bit 0.
            return (bytes[1] & 2) == 2;
        }

        @Override
        public byte[] toBytes(byte[] prevBytes, Boolean value) {
            if (value) {
                prevBytes[1] |= 2;
            } else {
                prevBytes[1] &= ~2;
            }
            return prevBytes;
        }

        @Override
        public boolean isValid(Boolean value) {
            return value != null;
        }

        @Override
        public String expectFormatMessage() {
            return "Smart power mode is either enabled or disabled";
        }

    };

    public static final DeviceProperty.Converter<BroadcastingScheme> BROADCASTING_SCHEME = new DeviceProperty.Converter<BroadcastingScheme>() {
        @Override
        public BroadcastingScheme fromBytes(byte[] bytes) {
            // Only the two low bits of byte 3 encode the scheme; the unused value 3 falls through
            // to ESTIMOTE_DEFAULT below.
            switch (bytes[3] & 3) {
                case 0:
                    return BroadcastingScheme.ESTIMOTE_DEFAULT;
                case 1:
                    return BroadcastingScheme.EDDYSTONE_UID;
                case 2:
                    return BroadcastingScheme.EDDYSTONE_URL;
            }
            return BroadcastingScheme.ESTIMOTE_DEFAULT;
        }

        @Override
        public byte[] toBytes(byte[] prevBytes, BroadcastingScheme value) {
            // Both bits must be cleared first. Without this, going from EDDYSTONE_URL (0b10) to
            // EDDYSTONE_UID would OR in 0b01 and leave 0b11. Example: 0b0110 with EDDYSTONE_UID
            // becomes 0b0100 and then 0b0101, and the upper bits are kept.
            prevBytes[3] &= ~3;
            if (value == BroadcastingScheme.ESTIMOTE_DEFAULT) {
                // ORing zero changes nothing; the clear above already leaves the default encoding.
                prevBytes[3] |= 0;
            } else if (value == BroadcastingScheme.EDDYSTONE_UID) {
                prevBytes[3] |= 1;
            } else if (value == BroadcastingScheme.EDDYSTONE_URL) {
                prevBytes[3] |= 2;
            } else {
                // This is reached for null or any other constant, which isValid also rejects, so
                // callers that validate first never get here.
                throw new RuntimeException("Broadcasting Scheme must be ESTIMOTE_DEFAULT, EDDYSTONE_UID or EDDYSTONE_URL");
            }

            return prevBytes;
        }

        @Override
        public boolean isValid(BroadcastingScheme value) {
            return value == BroadcastingScheme.ESTIMOTE_DEFAULT ||
                    value == BroadcastingScheme.EDDYSTONE_UID || value == BroadcastingScheme.EDDYSTONE_URL;
        }

        @Override
        public String expectFormatMessage() {
            return "Packet type must be one of the enum values: ESTIMOTE_DEFAULT, EDDYSTONE_UID, EDDYSTONE_URL";
        }

    };

    public static final DeviceProperty.Converter<String> EDDYSTONE_NAMESPACE = new DeviceProperty.Converter<String>() {
        @Override
        public String fromBytes(byte[] bytes) {
            // Bytes pass through EstimoteService.reverseBytes here, just as toBytes does on write,
            // so a written value reads back as the same lowercase hex.
            return ByteString.of(EstimoteService.reverseBytes(bytes)).hex();
        }

        @Override
        public byte[] toBytes(byte[] prevBytes, String value) {
            // The value is lowercased before HashCode parsing; 20 hex digits become 10 bytes
            // before the reverseBytes call.
            return EstimoteService.reverseBytes(HashCode.fromString(value.toLowerCase()).asBytes());
        }

        @Override
        public boolean isValid(String value) {
            // 20 hex characters make up the 10-byte namespace. Length is checked before the
            // pattern, and value must not be null.
            return value.length() == 20 && isHexadecimal(value);
        }

        @Override
        public String expectFormatMessage() {
            return "Namespace needs to be 20 hex characters";
        }

    };

    public static final DeviceProperty.Converter<String> EDDYSTONE_INSTANCE = new DeviceProperty.Converter<String>() {
        @Override
        public String fromBytes(byte[] bytes) {
            return ByteString.of(EstimoteService.reverseBytes(bytes)).hex();
        }

        @Override
        public byte[] toBytes(byte[] prevBytes, String value) {
            return EstimoteService.reverseBytes(HashCode.fromString(value.toLowerCase()).asBytes());
        }

        @Override
        public boolean isValid(String value) {
            // 12 hex characters make up the 6-byte instance id, which goes through the same
            // reverse-and-hex path as the namespace.
            return value.length() == 12 && isHexadecimal(value);
        }

        @Override
        public String expectFormatMessage() {
            return "Instance needs to be 12 hex characters";
        }

    };

    public static final DeviceProperty.Converter<String> EDDYSTONE_URL = new DeviceProperty.Converter<String>() {
        @Override
        public String fromBytes(byte[] bytes) {
            // An empty characteristic has no scheme byte, so it maps straight to the empty string.
            if (bytes.length == 0) {
                return "";
            }
            // Byte 0 is the scheme code passed to urlScheme; the remaining bytes are the encoded
            // body, decoded from offset 0 of this copy.
            byte[] urlBytes = new byte[bytes.length - 1];
            System.arraycopy(bytes, 1, urlBytes, 0, bytes.length - 1);

            String url = "";
            try {
                // Any exception from decoding, such as an unknown scheme or a malformed body, is
                // swallowed and the empty string returned, so a read never throws here.
                url = EddystoneParser.urlScheme(bytes[0]) + EddystoneParser.encodedUrl(urlBytes, 0);
            } catch (Exception ignored) {
                // URL already set to empty string
            }

            return url;
        }

        @Override
        public byte[] toBytes(byte[] prevBytes, String value) {
            return EddystoneParser.urlToBytes(value);
        }

        @Override
        public boolean isValid(String value) {
            try {
                byte[] data = EddystoneParser.urlToBytes(value);
                // The URL is encoded exactly as toBytes does it, and up to 17 bytes are accepted.
                // An IllegalArgumentException from encoding means invalid; other exceptions
                // propagate.
                return data.length <= 17;
            } catch (IllegalArgumentException e) {
                return false;
            }
        }

        @Override
        public String expectFormatMessage() {
            return "URL cannot be bigger than 17 bytes and cannot be empty.";
        }

    };

    public static final DeviceProperty.Converter<List<Integer>> MAGNETOMETER_CALIBRATION_DATA_CONVERTER = new MagnetometerCalibrationDataConverter();

    public static DeviceProperty.Converter<ConditionalBroadcasting> CONDITIONAL_BROADCASTING = new DeviceProperty.Converter<ConditionalBroadcasting>() {
        @Override
        public ConditionalBroadcasting fromBytes(byte[] bytes) {
            // Bit 0 of byte 0 is the accelerometer and bit 2 is flip-to-sleep. FLIP_TO_SLEEP needs
            // both, so 0b100 alone reads as OFF.
            boolean accelerometerOn = (bytes[0] & 1) == 1;
            boolean flipToSleepOn = (bytes[0] & 4) == 4;
            if (accelerometerOn && flipToSleepOn) {
                return ConditionalBroadcasting.FLIP_TO_SLEEP;
            } else {
                return ConditionalBroadcasting.OFF;
            }
        }

        @Override
        public byte[] toBytes(byte[] prevBytes, ConditionalBroadcasting value) {
            // OFF clears only bit 2 and leaves the accelerometer bit as it was. Any other value
            // sets both bits, because a read reports flip-to-sleep only when bit 0 is also set.
            if (value == ConditionalBroadcasting.OFF) {
                prevBytes[0] &= ~4;
            } else {
                prevBytes[0] |= 1 | 4;
            }
            return prevBytes;
        }

        @Override
        public boolean isValid(ConditionalBroadcasting value) {
            return value != null;
        }

        @Override
        public String expectFormatMessage() {
            return "Conditional broadcasting must be one of the enum values of ConditionalBroadcasting";
        }

    };

    public static DeviceProperty.Converter<Boolean> FLIP_TO_SLEEP_CONVERTER = new DeviceProperty.Converter<Boolean>() {
        @Override
        public Boolean fromBytes(byte[] bytes) {
            boolean accelerometerOn = (bytes[0] & 1) == 1;
            boolean flipToSleepOn = (bytes[0] & 4) == 4;
            // Uses the same bit layout as CONDITIONAL_BROADCASTING, exposed as a boolean.
            return accelerometerOn && flipToSleepOn;
        }

        @Override
        public byte[] toBytes(byte[] prevBytes, Boolean value) {
            // A null value throws on unboxing, so isValid must run first; false clears only bit 2.
            if (!value) {
                prevBytes[0] &= ~4;
            } else {
                prevBytes[0] |= 1 | 4;
            }
            return prevBytes;
        }

        @Override
        public boolean isValid(Boolean value) {
            return value != null;
        }

        @Override
        public String expectFormatMessage() {
            return "Conditional broadcasting must be one of the enum values of ConditionalBroadcasting";
        }

    };

    public static final DeviceProperty.Converter<Float> TEMPERATURE = new DeviceProperty.Converter<Float>() {
        @Override
        public Float fromBytes(byte[] bytes) {
            // Signed 8.8 fixed point. Bytes {0x80, 0x16} give 0x1680 = 5760, which divided by 256
            // is 22.5 °C. 0xF000 reads as signed -4096, which gives -16 °C.
            return ByteUtils.unsignedToSigned(getUnsignedInt16(bytes), 16) / 256.0f;
        }

        @Override
        public byte[] toBytes(byte[] prevBytes, Float value) {
            throw new UnsupportedOperationException("Temperature is read-only");
        }

        @Override
        public boolean isValid(Float value) {
            return value != null && -30 <= value && value <= 200;
        }

        @Override
        public String expectFormatMessage() {
            return "Temperature value should be between -30 and 200 deg C";
        }
    };

    public static final DeviceProperty.Converter<Float> TEMPERATURE_CALIBRATION = new DeviceProperty.Converter<Float>() {
        @Override
        public Float fromBytes(byte[] bytes) {
            throw new UnsupportedOperationException("Temperature calibration is write-only");
        }

        @Override
        public byte[] toBytes(byte[] prevBytes, Float value) {
            // Rounds to the nearest quarter degree: 22.3 / 0.25 = 89.2 rounds to 89 quarters,
            // which is 22.25.
            float roundedTemp = (float) (Math.round(value / 0.25) * 0.25f);
            // Scales to 8.8 fixed point (22.25 * 256 = 5696 = 0x1640) and masks off the six low
            // bits. A quarter degree is 64 units, so rounded values already have those bits clear.
            // The 5..45 range keeps the product within a short.
            return ByteUtils.toByteArray((short) (((short) (roundedTemp * 256)) & 0b1111111111000000), BluetoothGattCharacteristic.FORMAT_UINT16);
        }

        @Override
        public boolean isValid(Float value) {
            return value != null && 5 <= value && value <= 45;
        }

        @Override
        public String expectFormatMessage() {
            return "Temperature calibration value should be between 5 and 45 deg C";
        }
    };

    public static final DeviceProperty.Converter<Boolean> ACCELEROMETER_ENABLED_CONVERTER = new DeviceProperty.Converter<Boolean>() {
        @Override
        public Boolean fromBytes(byte[] bytes) {
            // This is the same bit 0 of byte 0 that flip-to-sleep needs, so clearing it makes both
            // flip-to-sleep converters read false even if bit 2 stays set.
            return (bytes[0] & 1) == 1;
        }

        @Override
        public byte[] toBytes(byte[] prevBytes, Boolean value) {
            if (value) {
                prevBytes[0] |= 1;
            } else {
                prevBytes[0] &= ~1;
            }
            return prevBytes;
        }

        @Override
        public boolean isValid(Boolean value) {
            return value != null;
        }

        @Override
        public String expectFormatMessage() {
            return "Accelerometer is either enabled or disabled";
        }

    };

    public static final DeviceProperty.Converter<MotionState> ACCELEROMETER_STATE_CONVERTER = new DeviceProperty.Converter<MotionState>() {
        @Override
        public MotionState fromBytes(byte[] bytes) {
            // The whole byte is compared to 1, so any other value, such as 2 or 0xFF, reads as
            // NOT_MOVING.
            return (bytes[0] == 1) ? MotionState.MOVING : MotionState.NOT_MOVING;
        }

        @Override
        public byte[] toBytes(byte[] prevBytes, MotionState value) {
            throw new UnsupportedOperationException("Accelerometer state is read only");
        }

        @Override
        public boolean isValid(MotionState value) {
            return value != null;
        }

        @Override
        public String expectFormatMessage() {
            return "Accelerometer state should not be null";
        }

    };

    public static final DeviceProperty.Converter<Long> ACCELEROMETER_COUNTER_CONVERTER = new DeviceProperty.Converter<Long>() {
        @Override
        public Long fromBytes(byte[] bytes) {
            // Four little-endian bytes form an unsigned 32-bit count, so a read value is never
            // negative.
            return getUnsignedInt32(bytes);
        }

        @Override
        public byte[] toBytes(byte[] prevBytes, Long value) {
            throw new UnsupportedOperationException("Accelerometer counter is read only");
        }

        @Override
        public boolean isValid(Long value) {
            return value != null && 0 <= value;
        }

        @Override
        public String expectFormatMessage() {
            return "Counter value must be greater than 0";
        }

    };

    public static final DeviceProperty.Converter<Boolean> SECURITY_ENABLED_CONVERTER = new DeviceProperty.Converter<Boolean>() {
        @Override
        public Boolean fromBytes(byte[] bytes) {
            // Bit 0 of byte 2, changed in place like the power-mode flags.
            return (bytes[2] & 1) == 1;
        }

        @Override
        public byte[] toBytes(byte[] prevBytes, Boolean value) {
            if (value) {
                prevBytes[2] |= 1;
            } else {
                prevBytes[2] &= ~1;
            }
            return prevBytes;
        }

        @Override
        public boolean isValid(Boolean value) {
            return value != null;
        }

        @Override
        public String expectFormatMessage() {
            return "Security is either enabled or disabled";
        }

    };

    public static final DeviceProperty.Converter<Float> BATTERY_VOLTAGE_CONVERTER = new DeviceProperty.Converter<Float>() {
        @Override
        public Float fromBytes(byte[] bytes) {
            // Returns the raw little-endian 16-bit value as a float, with no scaling.
            return (float) getUnsignedInt16(bytes);
        }

        @Override
        public byte[] toBytes(byte[] prevBytes, Float value) {
            throw new UnsupportedOperationException("Battery voltage is read-only");
        }

        @Override
        public boolean isValid(Float value) {
            return value != null && 0 <= value && value <= 8;
        }

        @Override
        public String expectFormatMessage() {
            return "Battery value should be between 0.0V and 8V";
        }

    };

    public static final DeviceProperty.Converter<Float> BATTERY_CONVERTER = new DeviceProperty.Converter<Float>() {
        @Override
        public Float fromBytes(byte[] bytes) {
            // One unsigned byte in 0.03 V steps: 100 gives 3.0 V, and the maximum 255 gives 7.65
            // V, inside the 0..8 range.
            return unsignedByteToInt(bytes[0]) * 0.03f;
        }

        @Override
        public byte[] toBytes(byte[] prevBytes, Float value) {
            throw new UnsupportedOperationException("Battery voltage is read-only");
        }

        @Override
        public boolean isValid(Float value) {
            return value != null && 0.0 <= value && value <= 8.0;
        }

        @Override
        public String expectFormatMessage() {
            return "Battery value should be between 0.0V and 8V";
        }

    };

    public static final DeviceProperty.Converter<Integer> BATTERY_PERCENTAGE_CONVERTER = new DeviceProperty.Converter<Integer>() {
        @Override
        public Integer fromBytes(byte[] bytes) {
            // The raw unsigned byte, 0..255; isValid accepts that full range.
            return unsignedByteToInt(bytes[0]);
        }

        @Override
        public byte[] toBytes(byte[] prevBytes, Integer value) {
            throw new UnsupportedOperationException("Battery percentage value is read-only");
        }

        @Override
        public boolean isValid(Integer value) {
            return value != null && value >= 0 && value <= 255;
        }
        @Override
        public String expectFormatMessage() {
            return "Battery percentage value should be between 0 - 100 or equal 255 in case of unknown state.";
        }

    };

    public static final DeviceProperty.Converter<Integer> REAL_ID_CONVERTER = new DeviceProperty.Converter<Integer>() {
        @Override
        public Integer fromBytes(byte[] bytes) {
            throw new UnsupportedOperationException("This property is write-only");
        }

        @Override
        public byte[] toBytes(byte[] prevBytes, Integer value) {
            return ByteUtils.toByteArray(value, 51);
        }

        @Override
        public boolean isValid(Integer value) {
            return value != null;
        }

        @Override
        public String expectFormatMessage() {
            return "Real ID cannot be null";
        }

    };

    private static int getUnsignedInt16(byte[] bytes) {
        // Little-endian, with byte 0 as the low byte. Each byte is masked first to stop sign
        // extension, so {0xFF, 0xFF} gives 65535, not a negative value.
        return unsignedByteToInt(bytes[0]) + (unsignedByteToInt(bytes[1]) << 8);
    }

    private static long getUnsignedInt32(byte[] bytes) {
        // The top byte is widened to long before the 24-bit shift, because as an int 0x80 << 24
        // would be negative. Bytes {0, 0, 0, 0x80} therefore give 2147483648.
        return  unsignedByteToInt(bytes[0]) +
                (unsignedByteToInt(bytes[1]) << 8) +
                (unsignedByteToInt(bytes[2]) << 16) +
                ((long) unsignedByteToInt(bytes[3]) << 24);
    }

    private static int unsignedByteToInt(byte value) {
        // Masking with 0xFF undoes sign extension, so byte -1 becomes 255.
        return value & 0xFF;
    }

    private static boolean isHexadecimal(String value) {
        return HEXADECIMAL_PATTERN.matcher(value).matches();
    }

    private static String uuidStringFromBytes(byte[] bytes) {
        // Reads only the first 16 bytes and ignores any extra ones.
        return String.format(
                "%s-%s-%s-%s-%s",
                ByteString.of(Arrays.copyOfRange(bytes, 0, 4)).hex(),
                ByteString.of(Arrays.copyOfRange(bytes, 4, 6)).hex(),
                ByteString.of(Arrays.copyOfRange(bytes, 6, 8)).hex(),
                ByteString.of(Arrays.copyOfRange(bytes, 8, 10)).hex(),
                ByteString.of(Arrays.copyOfRange(bytes, 10, 16)).hex()
        );
    }

}
