/*
 * Accepts a scan result as an iBeacon when its manufacturer-specific data under
 * APPLE_MANUFACTURER_ID is exactly 23 bytes and begins with the bytes 0x02, 0x15.
 */
package com.estimote.scanning_sdk.packet_provider.recognizers

import android.annotation.TargetApi
import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultRecognizer

class IBeaconRecognizer : EstimoteScanResultRecognizer {
    private val APPLE_MANUFACTURER_ID = 0x004c
    private val MANUFACTURER_SPECIFIC_DATA_LENGTH = 23

    @TargetApi(21)
    override fun recognize(result: EstimoteScanResult): Boolean {
        val scanRecord = result.scanRecord
        // The 23-byte length covers every offset IBeaconParser reads, up to index 22 for measured
        // power, so results accepted here parse without index errors.
        return scanRecord.getManufacturerSpecificData(APPLE_MANUFACTURER_ID) != null &&
                scanRecord
                    .getManufacturerSpecificData(APPLE_MANUFACTURER_ID)!!
                    .size == MANUFACTURER_SPECIFIC_DATA_LENGTH  &&
                scanRecord.getManufacturerSpecificData(APPLE_MANUFACTURER_ID)!![0] == 0x02.toByte() &&
                scanRecord.getManufacturerSpecificData(APPLE_MANUFACTURER_ID)!![1] == 0x15.toByte()
    }
}
