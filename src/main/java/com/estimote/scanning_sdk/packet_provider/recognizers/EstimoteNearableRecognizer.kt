/*
 * Accepts a scan result as a nearable frame when its manufacturer-specific data under id 0x015D is
 * exactly ESTIMOTE_NEARABLES_FRAME_SIZE bytes and its first byte equals
 * ESTIMOTE_NEARABLES_PROTOCOL_VERSION; no service data is consulted.
 */
package com.estimote.scanning_sdk.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.ParcelUuid
import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultRecognizer
import java.util.UUID

@TargetApi(21)
class EstimoteNearableRecognizer : EstimoteScanResultRecognizer {
    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))

    private val ESTIMOTE_NEARABLES_PROTOCOL_VERSION = 1.toByte()
    private val ESTIMOTE_NEARABLES_FRAME_SIZE = 20

    override fun recognize(result: EstimoteScanResult): Boolean {
        // The whole first byte is compared, read unsigned via and 0xff, so only 0x01 passes; a
        // missing entry stops the chain at the null check before any !!.
        return (result.scanRecord.getManufacturerSpecificData(0x015D) != null &&
                result.scanRecord.getManufacturerSpecificData(0x015D)!!.size != 0 &&
                result
                    .scanRecord
                    .getManufacturerSpecificData(0x015D)!!
                    .size == ESTIMOTE_NEARABLES_FRAME_SIZE
                &&
                (result.scanRecord.getManufacturerSpecificData(0x015D)!![0].toInt() and 0xff)
                        == ESTIMOTE_NEARABLES_PROTOCOL_VERSION.toInt())
    }
}
