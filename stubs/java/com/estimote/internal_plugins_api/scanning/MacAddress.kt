// Stands in for the scanning plug-in API's MAC address of a scanned device.
package com.estimote.internal_plugins_api.scanning

interface MacAddress {
    val address: String
}
