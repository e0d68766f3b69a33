// Stands in for the management SDK's typed identifiers of device settings.
package com.estimote.mgmtsdk.feature.settings.mapping;

import com.estimote.coresdk.cloud.model.ConditionalBroadcasting;
import java.util.UUID;

public final class SettingId<T> {
    public static final SettingId<String> APPLICATION_VERSION = new SettingId<>("APPLICATION_VERSION");
    public static final SettingId<String> HARDWARE_VERSION = new SettingId<>("HARDWARE_VERSION");
    public static final SettingId<Float> TEMPERATURE_VALUE = new SettingId<>("TEMPERATURE_VALUE");
    public static final SettingId<Float> TEMPERATURE_OFFSET = new SettingId<>("TEMPERATURE_OFFSET");
    public static final SettingId<Float> BATTERY_VOLTAGE_VALUE = new SettingId<>("BATTERY_VOLTAGE_VALUE");
    public static final SettingId<Boolean> IBEACON_ENABLE = new SettingId<>("IBEACON_ENABLE");
    public static final SettingId<Integer> IBEACON_ADVERTISING_INTERVAL = new SettingId<>("IBEACON_ADVERTISING_INTERVAL");
    public static final SettingId<Integer> IBEACON_TX_POWER = new SettingId<>("IBEACON_TX_POWER");
    public static final SettingId<UUID> IBEACON_UUID = new SettingId<>("IBEACON_UUID");
    public static final SettingId<UUID> IBEACON_MOTION_UUID = new SettingId<>("IBEACON_MOTION_UUID");
    public static final SettingId<Integer> IBEACON_MAJOR = new SettingId<>("IBEACON_MAJOR");
    public static final SettingId<Integer> IBEACON_MINOR = new SettingId<>("IBEACON_MINOR");
    public static final SettingId<Boolean> IBEACON_SECURE_UUID_ENABLE = new SettingId<>("IBEACON_SECURE_UUID_ENABLE");
    public static final SettingId<Boolean> EDDYSTONE_UID_ENABLE = new SettingId<>("EDDYSTONE_UID_ENABLE");
    public static final SettingId<Integer> EDDYSTONE_UID_ADVERTISING_INTERVAL = new SettingId<>("EDDYSTONE_UID_ADVERTISING_INTERVAL");
    public static final SettingId<Integer> EDDYSTONE_UID_TX_POWER = new SettingId<>("EDDYSTONE_UID_TX_POWER");
    public static final SettingId<String> EDDYSTONE_UID_NAMESPACE_ID = new SettingId<>("EDDYSTONE_UID_NAMESPACE_ID");
    public static final SettingId<String> EDDYSTONE_UID_INSTANCE_ID = new SettingId<>("EDDYSTONE_UID_INSTANCE_ID");
    public static final SettingId<Boolean> EDDYSTONE_URL_ENABLE = new SettingId<>("EDDYSTONE_URL_ENABLE");
    public static final SettingId<String> EDDYSTONE_URL_DATA = new SettingId<>("EDDYSTONE_URL_DATA");
    public static final SettingId<Integer> EDDYSTONE_URL_ADVERTISING_INTERVAL = new SettingId<>("EDDYSTONE_URL_ADVERTISING_INTERVAL");
    public static final SettingId<Integer> EDDYSTONE_URL_TX_POWER = new SettingId<>("EDDYSTONE_URL_TX_POWER");
    public static final SettingId<Integer> EDDYSTONE_TLM_ADVERTISING_INTERVAL = new SettingId<>("EDDYSTONE_TLM_ADVERTISING_INTERVAL");
    public static final SettingId<Integer> EDDYSTONE_TLM_TX_POWER = new SettingId<>("EDDYSTONE_TLM_TX_POWER");
    public static final SettingId<Boolean> MOTION_STATE = new SettingId<>("MOTION_STATE");
    public static final SettingId<Boolean> MOTION_DETECTION_ENABLE = new SettingId<>("MOTION_DETECTION_ENABLE");
    public static final SettingId<Boolean> SMART_POWER_MODE_ENABLE = new SettingId<>("SMART_POWER_MODE_ENABLE");
    public static final SettingId<ConditionalBroadcasting> CONDITIONAL_BROADCASTING = new SettingId<>("CONDITIONAL_BROADCASTING");
    public static final SettingId<Boolean> FLIP_TO_SLEEP_ENABLE = new SettingId<>("FLIP_TO_SLEEP_ENABLE");

    private final String name;

    private SettingId(String name) {
        this.name = name;
    }

    @Override public String toString() {
        return name;
    }
}
