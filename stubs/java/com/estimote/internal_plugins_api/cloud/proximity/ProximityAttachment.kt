// Stands in for the cloud plug-in API's proximity attachment of a device.
package com.estimote.internal_plugins_api.cloud.proximity

interface ProximityAttachment {
    fun getDeviceId(): String
    fun getKeys(): List<String>
    fun hasPair(key: String, value: String?): Boolean
    fun hasAttachment(): Boolean
}
