// Stands in for the management SDK's register ids of the packet protocol (values chosen here).
package com.estimote.mgmtsdk.connection.protocol.packet;

import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;

public final class DevicePropertyIds {
    private DevicePropertyIds() {}

    public static final PropertyId<Short> MESH_SETTINGS_VERSION = new PropertyId<>((short) 0x0301);
    public static final PropertyId<Short> REG_ID_MESH_MSG_BUFF_MAX_SIZE = new PropertyId<>((short) 0x0302);
    public static final PropertyId<Short> REG_ID_MESH_MSG_BUFF_DATA = new PropertyId<>((short) 0x0303);
    public static final PropertyId<Short> PREPARE_MESH_REPORT_COMMAND = new PropertyId<>((short) 0x0304);
    public static final PropertyId<Short> MESH_REPPORT_DATA = new PropertyId<>((short) 0x0305);
    public static final PropertyId<Short> SCAN_NEARABLES_RESULT = new PropertyId<>((short) 0x0306);
    public static final PropertyId<Short> REG_ID_START_UWB_COMMAND = new PropertyId<>((short) 0x0307);
}
