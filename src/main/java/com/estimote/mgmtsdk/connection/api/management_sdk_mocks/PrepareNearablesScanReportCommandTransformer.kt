/*
 * Turns the string command PREPARE_NEARABLES_SCAN_REPORT into a write of the
 * PREPARE_MESH_REPORT_COMMAND property.
 */
package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId

import java.nio.ByteBuffer
import java.nio.ByteOrder

class PrepareNearablesScanReportCommandTransformer : LegacySettingTransformer {
    override val propertyId: PropertyId<*> = DevicePropertyIds.PREPARE_MESH_REPORT_COMMAND

    /**
     * The input is ignored, and the payload is the SCAN_NEARABLES_RESULT id as a 2-byte
     * little-endian short: an id of 0x0102 gives bytes 02 01.
     */
    override fun <SETTING_TYPE> toBytes(data: SETTING_TYPE) = ByteBuffer.allocate(2)
            .order(ByteOrder.LITTLE_ENDIAN)
            .putShort(DevicePropertyIds.SCAN_NEARABLES_RESULT.id.toShort())
            .array()

    override fun canHandle(data: Any?) = data != null && (data is String && data == "PREPARE_NEARABLES_SCAN_REPORT")
}
