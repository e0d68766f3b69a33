/*
 * Maps only the exact command string START_UWB_RANGING to a one-byte write of 1 to the UWB start
 * property; other values, including null and non-strings, are rejected.
 */
package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId

internal class StartUwbCommandTransformer : LegacySettingTransformer {
    override fun canHandle(data: Any?) = (data as? String) == "START_UWB_RANGING"
    override fun <SettingType> toBytes(data: SettingType): ByteArray = byteArrayOf(1)
    override val propertyId: PropertyId<out Any> = DevicePropertyIds.REG_ID_START_UWB_COMMAND
}
