/*
 * Decides whether a scan result matches a use case's packet type.
 */
package com.estimote.scanning_sdk.packet_provider.use_cases

import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult

interface EstimoteScanResultRecognizer {
    fun recognize(result: EstimoteScanResult): Boolean
}
