// Stands in for the management SDK's GATT service and characteristic UUIDs of a device (values chosen here, one per name).
package com.estimote.mgmtsdk.connection.protocol.characteristic;

import java.util.UUID;

public final class EstimoteUuid {
    private EstimoteUuid() {}

    public static final UUID ESTIMOTE_SERVICE = uuid(0x0100);
    public static final UUID VERSION_SERVICE = uuid(0x0101);
    public static final UUID AUTH_SERVICE = uuid(0x0102);
    public static final UUID CLOUD_AUTH_SERVICE = uuid(0x0103);
    public static final UUID OTA_SERVICE = uuid(0x0104);
    public static final UUID MAJOR_CHAR = uuid(0x0105);
    public static final UUID MINOR_CHAR = uuid(0x0106);
    public static final UUID UUID_NORMAL_CHAR = uuid(0x0107);
    public static final UUID UUID_MOTION_CHAR = uuid(0x0108);
    public static final UUID POWER_CHAR = uuid(0x0109);
    public static final UUID ADVERTISING_INTERVAL_CHAR = uuid(0x010a);
    public static final UUID BATTERY_CHAR = uuid(0x010b);
    public static final UUID TEMP_CHAR = uuid(0x010c);
    public static final UUID SERVICE_CONFIGURATION_CHAR = uuid(0x010d);
    public static final UUID ACCELEROMETER_STATE_CHAR = uuid(0x010e);
    public static final UUID ACCELEROMETER_COUNTER_CHAR = uuid(0x010f);
    public static final UUID EDDYSTONE_UID_NAMESPACE_CHAR = uuid(0x0110);
    public static final UUID EDDYSTONE_UID_INSTANCE_CHAR = uuid(0x0111);
    public static final UUID EDDYSTONE_URL_CHAR = uuid(0x0112);
    public static final UUID HARDWARE_VERSION_CHAR = uuid(0x0113);
    public static final UUID SOFTWARE_VERSION_CHAR = uuid(0x0114);
    public static final UUID AUTH_SEED_CHAR = uuid(0x0115);
    public static final UUID AUTH_VECTOR_CHAR = uuid(0x0116);
    public static final UUID CLOUD_AUTH_CHALLENGE_CHAR = uuid(0x0117);
    public static final UUID CLOUD_AUTH_LEVEL_CHAR = uuid(0x0118);
    public static final UUID CLOUD_AUTH_VECTOR_CHANGE_CHAR = uuid(0x0119);
    public static final UUID REAL_ID = uuid(0x011a);
    public static final UUID OTA_COMMAND = uuid(0x011b);
    public static final UUID OTA_DATA = uuid(0x011c);
    public static final UUID OTA_RESPONSE = uuid(0x011d);

    private static UUID uuid(int id) {
        return UUID.fromString(String.format("b9a5%04x-0000-1000-8000-00805f9b34fb", id));
    }
}
