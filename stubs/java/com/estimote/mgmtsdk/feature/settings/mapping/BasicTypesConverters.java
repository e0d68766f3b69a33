// Stands in for the management SDK's converters of plain values to and from characteristic bytes.
package com.estimote.mgmtsdk.feature.settings.mapping;

import java.nio.charset.Charset;

public final class BasicTypesConverters {
    private BasicTypesConverters() {}

    private static final Charset ASCII = Charset.forName("US-ASCII");

    /** Version text such as "A3.2.1" as the device sends it. */
    public static final DeviceProperty.Converter<String> VERSION_CONVERTER = textConverter("version text, e.g. A3.2.1");

    /** Hardware revision text such as "D3.4". */
    public static final DeviceProperty.Converter<String> VERSION_STRING_CONVERTER = textConverter("hardware version text, e.g. D3.4");

    /** One unsigned byte, 0..255. */
    public static final DeviceProperty.Converter<Integer> UINT8_CONVERTER = new DeviceProperty.Converter<Integer>() {
        @Override public Integer fromBytes(byte[] bytes) { return bytes[0] & 0xFF; }

        @Override public byte[] toBytes(byte[] bytes, Integer value) { return new byte[]{value.byteValue()}; }

        @Override public boolean isValid(Integer value) { return value != null && value >= 0 && value <= 255; }

        @Override public String expectFormatMessage() { return "an integer from 0 to 255"; }
    };

    /** Transmit power in dBm as one signed byte. */
    public static final DeviceProperty.Converter<Integer> TRANSMIT_POWER = new DeviceProperty.Converter<Integer>() {
        @Override public Integer fromBytes(byte[] bytes) { return (int) bytes[0]; }

        @Override public byte[] toBytes(byte[] bytes, Integer value) { return new byte[]{value.byteValue()}; }

        @Override public boolean isValid(Integer value) { return value != null && value >= -128 && value <= 127; }

        @Override public String expectFormatMessage() { return "a power in dBm from -128 to 127"; }
    };

    /** Any non-zero first byte is true. */
    public static final DeviceProperty.Converter<Boolean> BOOLEAN_CONVERTER = new DeviceProperty.Converter<Boolean>() {
        @Override public Boolean fromBytes(byte[] bytes) { return bytes[0] != 0; }

        @Override public byte[] toBytes(byte[] bytes, Boolean value) { return new byte[]{(byte) (value ? 1 : 0)}; }

        @Override public boolean isValid(Boolean value) { return value != null; }

        @Override public String expectFormatMessage() { return "true or false"; }
    };

    /** One bit of a little-endian bit field; writing keeps the other bits of the previous value. */
    public static DeviceProperty.Converter<Boolean> bitFlipConverter(final int bit) {
        return new DeviceProperty.Converter<Boolean>() {
            @Override public Boolean fromBytes(byte[] bytes) {
                int index = bit / 8;
                return index < bytes.length && (bytes[index] & (1 << (bit % 8))) != 0;
            }

            @Override public byte[] toBytes(byte[] bytes, Boolean value) {
                byte[] result = bytes != null ? bytes.clone() : new byte[bit / 8 + 1];
                if (result.length <= bit / 8) {
                    byte[] longer = new byte[bit / 8 + 1];
                    System.arraycopy(result, 0, longer, 0, result.length);
                    result = longer;
                }
                if (value) {
                    result[bit / 8] |= (byte) (1 << (bit % 8));
                } else {
                    result[bit / 8] &= (byte) ~(1 << (bit % 8));
                }
                return result;
            }

            @Override public boolean isValid(Boolean value) { return value != null; }

            @Override public String expectFormatMessage() { return "true or false"; }
        };
    }

    private static DeviceProperty.Converter<String> textConverter(final String format) {
        return new DeviceProperty.Converter<String>() {
            @Override public String fromBytes(byte[] bytes) { return new String(bytes, ASCII).trim(); }

            @Override public byte[] toBytes(byte[] bytes, String value) { return value.getBytes(ASCII); }

            @Override public boolean isValid(String value) { return value != null && !value.isEmpty(); }

            @Override public String expectFormatMessage() { return format; }
        };
    }
}
