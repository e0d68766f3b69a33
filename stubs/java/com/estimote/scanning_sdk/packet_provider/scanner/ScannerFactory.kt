// Stands in for the scanning SDK's choice of scanner by Android version and maker.
package com.estimote.scanning_sdk.packet_provider.scanner

import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanner

interface ScannerFactory {
    fun create(androidVersion: Int, manufacturerId: String): EstimoteScanner
}
