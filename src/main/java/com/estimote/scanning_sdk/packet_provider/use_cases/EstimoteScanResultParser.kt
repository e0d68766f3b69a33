/*
 * Converts one recognized scan result into a packet of the chosen type.
 */
package com.estimote.scanning_sdk.packet_provider.use_cases

import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult

interface EstimoteScanResultParser<PACKET_TYPE> {
    fun parse(result: EstimoteScanResult): PACKET_TYPE
}
