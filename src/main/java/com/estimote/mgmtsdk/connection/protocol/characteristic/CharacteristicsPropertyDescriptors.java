/*
 * Builds, once when the class loads, a public list of setting descriptors, each tying a SettingId
 * to a GATT characteristic UUID, a byte converter and the lowest firmware Version that supports
 * it. Many settings share one characteristic. All eight entries on SERVICE_CONFIGURATION_CHAR are
 * marked requiresPreviousValue, and the scheme converter shown here edits that previous value in
 * place rather than building new bytes. TEMPERATURE_VALUE carries a custom read and
 * IBEACON_SECURE_UUID_ENABLE a custom write handler. getBroadcastingSchemeConverter makes the
 * Boolean converter for the three scheme-enable settings, keyed on the low two bits of byte 3.
 */
package com.estimote.mgmtsdk.connection.protocol.characteristic;

import com.estimote.coresdk.cloud.model.BroadcastingScheme;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.CustomReadHandler;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.mapping.BasicTypesConverters;
import com.estimote.mgmtsdk.feature.settings.mapping.BeaconPropertyConverters;
import com.estimote.mgmtsdk.feature.settings.mapping.DeviceProperty;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;
import com.estimote.mgmtsdk.feature.settings.mapping.Version;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CharacteristicsPropertyDescriptors {
    /**
     * Filled by the static block below in registration order. Several entries share a
     * characteristic UUID, so a UUID alone does not pick out one entry.
     */
    public static final List<PropertyDescriptor> descriptors = new ArrayList<PropertyDescriptor>();
    /**
     * Bit positions inside the SERVICE_CONFIGURATION_CHAR value, handed to bitFlipConverter. Each
     * descriptor that uses them sits on that characteristic.
     */
    private static final int SECURITY_ENABLE_BIT = 16;
    private static final int SMART_POWER_MODE_BIT = 10;
    private static final int ACCELEROMETER_ENABLE_BIT = 0;

    static { // register properties

        // Each entry needs at least a propertyId, a converter and availableFrom. The two version
        // settings read separate characteristics with different converters, both from firmware
        // 1.9.
        descriptors.add(PropertyDescriptor.builder(SettingId.APPLICATION_VERSION)
                .propertyId(new PropertyId<>(EstimoteUuid.SOFTWARE_VERSION_CHAR))
                .converter(BasicTypesConverters.VERSION_CONVERTER)
                .availableFrom(new Version(1, 9)).build());

        descriptors.add(PropertyDescriptor.builder(SettingId.HARDWARE_VERSION)
                .propertyId(new PropertyId<>(EstimoteUuid.HARDWARE_VERSION_CHAR))
                .converter(BasicTypesConverters.VERSION_STRING_CONVERTER)
                .availableFrom(new Version(1, 9)).build());

        // TEMPERATURE_VALUE overrides the plain read. It writes reloadTemperatureCommand to
        // TEMP_CHAR and reads only after that write succeeds. A failure at either step reaches the
        // callback once, and a failed write never leads to a read.
        descriptors.add(PropertyDescriptor.builder(SettingId.TEMPERATURE_VALUE)
                .propertyId(new PropertyId<>(EstimoteUuid.TEMP_CHAR))
                .converter(BeaconPropertyConverters.TEMPERATURE)
                .availableFrom(new Version(1, 9))
                .customReadHandler(new CustomReadHandler<Float>() {
                    @Override
                    public void read(final DeviceConnectionInternal connection,
                                     final PropertyDescriptor<Float> propertyDescriptor,
                                     final SettingCallback<Float> callback) {

                        // Two bytes, each with all bits set. The write and the later read go to
                        // the same propertyId, so the value read comes after this command.
                        byte[] reloadTemperatureCommand = new byte[]{(byte) 0xFF, (byte) 0xFF};
                        connection.writeProperty(propertyDescriptor.propertyId, reloadTemperatureCommand, new Protocol.WriteCallback() {
                            @Override
                            public void onSuccess(Set<Packet.StatusType> statuses) {
                                // The write's statuses are not inspected: any onSuccess, whatever
                                // Packet.StatusType values it holds, moves straight on to the
                                // read.
                                connection.readProperty(propertyDescriptor.propertyId, new Protocol.ReadCallback() {
                                    @Override
                                    public void onSuccess(byte[] bytes) {
                                        // The converter is applied only to the bytes from this
                                        // read, never to the bytes that were written.
                                        callback.onSuccess(propertyDescriptor.converter.fromBytes(bytes));
                                    }

                                    @Override
                                    public void onFailure(DeviceConnectionException exception) {
                                        callback.onFailure(exception);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(DeviceConnectionException exception) {
                                callback.onFailure(exception);
                            }
                        });
                    }
                }).build());

        // Shares TEMP_CHAR with TEMPERATURE_VALUE but uses the calibration converter and has no
        // custom read, so reading the offset does not send the reload command.
        descriptors.add(PropertyDescriptor.builder(SettingId.TEMPERATURE_OFFSET)
                .propertyId(new PropertyId<>(EstimoteUuid.TEMP_CHAR))
                .converter(BeaconPropertyConverters.TEMPERATURE_CALIBRATION)
                .availableFrom(new Version(1, 9)).build());

        descriptors.add(PropertyDescriptor.builder(SettingId.IBEACON_ADVERTISING_INTERVAL)
                .propertyId(new PropertyId<>(EstimoteUuid.ADVERTISING_INTERVAL_CHAR))
                .converter(BeaconPropertyConverters.ADVERTISING_INTERVAL)
                .availableFrom(new Version(1, 9)).build());

        // IBEACON_ENABLE, EDDYSTONE_UID_ENABLE and EDDYSTONE_URL_ENABLE all decode the same
        // two-bit field of byte 3. At most one of them reads true, and enabling one overwrites the
        // code of the others.
        descriptors.add(PropertyDescriptor.builder(SettingId.IBEACON_ENABLE)
                .propertyId(new PropertyId<>(EstimoteUuid.SERVICE_CONFIGURATION_CHAR))
                .converter(getBroadcastingSchemeConverter(BroadcastingScheme.ESTIMOTE_DEFAULT))
                .requiresPreviousValue()
                .availableFrom(new Version(3, 1)).build());

        // On POWER_CHAR the iBeacon entry and the Eddystone entries all use TRANSMIT_POWER.
        descriptors.add(PropertyDescriptor.builder(SettingId.IBEACON_TX_POWER)
                .propertyId(new PropertyId<>(EstimoteUuid.POWER_CHAR))
                .converter(BasicTypesConverters.TRANSMIT_POWER)
                .availableFrom(new Version(1, 9)).build());

        descriptors.add(PropertyDescriptor.builder(SettingId.IBEACON_UUID)
                .propertyId(new PropertyId<>(EstimoteUuid.UUID_NORMAL_CHAR))
                .converter(BeaconPropertyConverters.UUID_CONVERTER)
                .availableFrom(new Version(1, 9)).build());

        descriptors.add(PropertyDescriptor.builder(SettingId.IBEACON_MOTION_UUID)
                .propertyId(new PropertyId<>(EstimoteUuid.UUID_MOTION_CHAR))
                .converter(BeaconPropertyConverters.UUID_CONVERTER)
                .availableFrom(new Version(1, 9)).build());

        descriptors.add(PropertyDescriptor.builder(SettingId.IBEACON_MAJOR)
                .propertyId(new PropertyId<>(EstimoteUuid.MAJOR_CHAR))
                .converter(BeaconPropertyConverters.MAJOR_MINOR)
                .availableFrom(new Version(1, 9)).build());

        descriptors.add(PropertyDescriptor.builder(SettingId.IBEACON_MINOR)
                .propertyId(new PropertyId<>(EstimoteUuid.MINOR_CHAR))
                .converter(BeaconPropertyConverters.MAJOR_MINOR)
                .availableFrom(new Version(1, 9)).build());

        // Pairs a custom SecureUUIDWriteHandler with a bit-16 flip converter on the shared
        // configuration characteristic. It is available from firmware 2.0, earlier than the scheme
        // settings.
        descriptors.add(PropertyDescriptor.builder(SettingId.IBEACON_SECURE_UUID_ENABLE)
                .propertyId(new PropertyId<>(EstimoteUuid.SERVICE_CONFIGURATION_CHAR))
                .customWriteHandler(new SecureUUIDWriteHandler())
                .requiresPreviousValue()
                .converter(BasicTypesConverters.bitFlipConverter(SECURITY_ENABLE_BIT))
                .availableFrom(new Version(2, 0))
                .build());

        // Same field as IBEACON_ENABLE; true only while code 1 is stored.
        descriptors.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_UID_ENABLE)
                .propertyId(new PropertyId<>(EstimoteUuid.SERVICE_CONFIGURATION_CHAR))
                .converter(getBroadcastingSchemeConverter(BroadcastingScheme.EDDYSTONE_UID))
                .requiresPreviousValue()
                .availableFrom(new Version(3, 1)).build());

        // Same field again; true only while code 2 is stored.
        descriptors.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_URL_ENABLE)
                .propertyId(new PropertyId<>(EstimoteUuid.SERVICE_CONFIGURATION_CHAR))
                .converter(getBroadcastingSchemeConverter(BroadcastingScheme.EDDYSTONE_URL))
                .requiresPreviousValue()
                .availableFrom(new Version(3, 1)).build());

        // The UID, URL and TLM interval entries reuse the same ADVERTISING_INTERVAL_CHAR as the
        // iBeacon entry, so each of these settings reads and writes one shared characteristic.
        descriptors.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_UID_ADVERTISING_INTERVAL)
                .propertyId(new PropertyId<>(EstimoteUuid.ADVERTISING_INTERVAL_CHAR))
                .converter(BeaconPropertyConverters.ADVERTISING_INTERVAL)
                .availableFrom(new Version(3, 1)).build());

        descriptors.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_UID_TX_POWER)
                .propertyId(new PropertyId<>(EstimoteUuid.POWER_CHAR))
                .converter(BasicTypesConverters.TRANSMIT_POWER)
                .availableFrom(new Version(3, 1)).build());

        descriptors.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_UID_NAMESPACE_ID)
                .propertyId(new PropertyId<>(EstimoteUuid.EDDYSTONE_UID_NAMESPACE_CHAR))
                .converter(BeaconPropertyConverters.EDDYSTONE_NAMESPACE)
                .availableFrom(new Version(3, 1)).build());

        descriptors.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_UID_INSTANCE_ID)
                .propertyId(new PropertyId<>(EstimoteUuid.EDDYSTONE_UID_INSTANCE_CHAR))
                .converter(BeaconPropertyConverters.EDDYSTONE_INSTANCE)
                .availableFrom(new Version(3, 1)).build());

        descriptors.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_URL_DATA)
                .propertyId(new PropertyId<>(EstimoteUuid.EDDYSTONE_URL_CHAR))
                .converter(BeaconPropertyConverters.EDDYSTONE_URL)
                .availableFrom(new Version(3, 1)).build());

        descriptors.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_URL_ADVERTISING_INTERVAL)
                .propertyId(new PropertyId<>(EstimoteUuid.ADVERTISING_INTERVAL_CHAR))
                .converter(BeaconPropertyConverters.ADVERTISING_INTERVAL)
                .availableFrom(new Version(3, 1)).build());

        descriptors.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_URL_TX_POWER)
                .propertyId(new PropertyId<>(EstimoteUuid.POWER_CHAR))
                .converter(BasicTypesConverters.TRANSMIT_POWER)
                .availableFrom(new Version(3, 1)).build());

        descriptors.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_TLM_ADVERTISING_INTERVAL)
                .propertyId(new PropertyId<>(EstimoteUuid.ADVERTISING_INTERVAL_CHAR))
                .converter(BeaconPropertyConverters.ADVERTISING_INTERVAL)
                .availableFrom(new Version(3, 1)).build());

        descriptors.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_TLM_TX_POWER)
                .propertyId(new PropertyId<>(EstimoteUuid.POWER_CHAR))
                .converter(BasicTypesConverters.TRANSMIT_POWER)
                .availableFrom(new Version(3, 1)).build());

        // MOTION_STATE reads its own accelerometer-state characteristic as a boolean. Enabling
        // detection is a separate setting: bit 0 of the configuration value.
        descriptors.add(PropertyDescriptor.builder(SettingId.MOTION_STATE)
                .propertyId(new PropertyId<>(EstimoteUuid.ACCELEROMETER_STATE_CHAR))
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(1, 9)).build());

        descriptors.add(PropertyDescriptor.builder(SettingId.MOTION_DETECTION_ENABLE)
                .propertyId(new PropertyId<>(EstimoteUuid.SERVICE_CONFIGURATION_CHAR))
                .converter(BasicTypesConverters.bitFlipConverter(ACCELEROMETER_ENABLE_BIT))
                .requiresPreviousValue()
                .availableFrom(new Version(1, 9)).build());

        // Smart power mode is bit 10 of the configuration value and needs firmware 2.1 or later.
        descriptors.add(PropertyDescriptor.builder(SettingId.SMART_POWER_MODE_ENABLE)
                .propertyId(new PropertyId<>(EstimoteUuid.SERVICE_CONFIGURATION_CHAR))
                .converter(BasicTypesConverters.bitFlipConverter(SMART_POWER_MODE_BIT))
                .requiresPreviousValue()
                .availableFrom(new Version(2, 1)).build());

        // Conditional broadcasting and flip-to-sleep also edit the configuration value, each
        // through its own converter, from firmware 3.0.
        descriptors.add(PropertyDescriptor.builder(SettingId.CONDITIONAL_BROADCASTING)
                .propertyId(new PropertyId<>(EstimoteUuid.SERVICE_CONFIGURATION_CHAR))
                .converter(BeaconPropertyConverters.CONDITIONAL_BROADCASTING)
                .requiresPreviousValue()
                .availableFrom(new Version(3, 0)).build());

        descriptors.add(PropertyDescriptor.builder(SettingId.FLIP_TO_SLEEP_ENABLE)
                .propertyId(new PropertyId<>(EstimoteUuid.SERVICE_CONFIGURATION_CHAR))
                .converter(BeaconPropertyConverters.FLIP_TO_SLEEP_CONVERTER)
                .requiresPreviousValue()
                .availableFrom(new Version(3, 0)).build());

        // The battery voltage is read from its own characteristic with BATTERY_CONVERTER, from
        // firmware 2.1.
        descriptors.add(PropertyDescriptor.builder(SettingId.BATTERY_VOLTAGE_VALUE)
                .propertyId(new PropertyId<>(EstimoteUuid.BATTERY_CHAR))
                .converter(BeaconPropertyConverters.BATTERY_CONVERTER)
                .availableFrom(new Version(2, 1)).build());

    }

    /**
     * The returned converter treats bits 0-1 of byte 3 as a scheme code: 0 ESTIMOTE_DEFAULT, 1
     * EDDYSTONE_UID, 2 EDDYSTONE_URL. Any array passed in needs at least four bytes, or indexing
     * it throws ArrayIndexOutOfBoundsException.
     */
    public static
    final DeviceProperty.Converter<Boolean> getBroadcastingSchemeConverter(final BroadcastingScheme broadcastingScheme) {
        return new DeviceProperty.Converter<Boolean>() {
            @Override
            public Boolean fromBytes(byte[] bytes) {
                Boolean result;
                // Example: bytes[3] = 0x0D gives 0x0D & 0x03 = 1, so only the EDDYSTONE_UID
                // converter returns true. Code 3 falls to default and reads false for every
                // scheme.
                int packetType = bytes[3] & (0x03);
                switch (packetType) {
                    case 0:
                        result = broadcastingScheme == BroadcastingScheme.ESTIMOTE_DEFAULT ? true : false;
                        break;
                    case 1:
                        result = broadcastingScheme == BroadcastingScheme.EDDYSTONE_UID ? true : false;
                        break;
                    case 2:
                        result = broadcastingScheme == BroadcastingScheme.EDDYSTONE_URL ? true : false;
                        break;
                    default:
                        result = false;
                }
                return result;
            }

            @Override
            public byte[] toBytes(byte[] previousValue, Boolean newValue) {

                // A false value leaves the bytes untouched. Disabling a scheme therefore neither
                // clears its code nor switches another scheme on.
                if (newValue) {
                    // The two-bit field is cleared first so the codes do not combine; for example,
                    // 1 followed by 2 without clearing would leave 3. Example: 0x0E & 0xFC = 0x0C,
                    // then enabling EDDYSTONE_UID gives 0x0C | 1 = 0x0D.
                    previousValue[3] &= (0xfc);
                    if (broadcastingScheme == BroadcastingScheme.ESTIMOTE_DEFAULT) {
                        // OR with 0 changes nothing. Clearing the field alone already selects
                        // ESTIMOTE_DEFAULT.
                        previousValue[3] |= 0;
                    } else if (broadcastingScheme == BroadcastingScheme.EDDYSTONE_UID) {
                        previousValue[3] |= 1;
                    } else if (broadcastingScheme == BroadcastingScheme.EDDYSTONE_URL) {
                        previousValue[3] |= 2;
                    } else {
                        // Reached only for a scheme outside the three.
                        // getBroadcastingSchemeConverter accepts any value, so this surfaces on
                        // the first toBytes call with true, not when the converter is made.
                        throw new RuntimeException("Broadcasting Scheme must be ESTIMOTE_DEFAULT, EDDYSTONE_UID or EDDYSTONE_URL");
                    }
                }
                // Returns the same array it received, edited in place, not a copy.
                return previousValue;
            }

            @Override
            public boolean isValid(Boolean newValue) {
                // Only null is rejected. A null newValue would otherwise throw a
                // NullPointerException when unboxed by the if in toBytes.
                if (newValue == null) {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public String expectFormatMessage() {
                return "Packet type must be one of the enum values: ESTIMOTE_DEFAULT, EDDYSTONE_UID, EDDYSTONE_URL";
            }
        };
    }

}
