/*
 * Wraps an address string as a MacAddress value visible only inside this module.
 */
package com.estimote.scanning_sdk.packet_provider

import com.estimote.internal_plugins_api.scanning.MacAddress

internal data class EstimoteMacAddress(
    override val address: String
) : MacAddress
