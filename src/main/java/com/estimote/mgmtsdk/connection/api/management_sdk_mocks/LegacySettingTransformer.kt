/*
 * Contract for turning a recognised legacy setting value into the raw bytes of one device
 * property.
 */
package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId

interface LegacySettingTransformer {
    fun canHandle(data: Any?): Boolean
    val propertyId: PropertyId<*>
    fun <SETTING_TYPE> toBytes(data: SETTING_TYPE): ByteArray
}
