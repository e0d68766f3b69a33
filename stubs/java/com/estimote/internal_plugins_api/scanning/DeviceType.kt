// Stands in for the scanning plug-in API's kind of Estimote device.
package com.estimote.internal_plugins_api.scanning

enum class DeviceType {
    LOCATION_BEACON,
    PROXIMITY_BEACON,
    NEARABLE,
    MIRROR,
    UNKNOWN
}
