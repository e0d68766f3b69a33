/*
 * Accepts a scan result as an Eddystone URL frame when the Eddystone UUID is in its service list,
 * its service data is non-empty, and the high nibble of the first data byte equals
 * EDDYSTONE_URL_FRAME_TYPE.
 */
package com.estimote.scanning_sdk.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.ParcelUuid
import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultRecognizer
import java.util.UUID

@TargetApi(21)
class EddystoneUrlRecognizer : EstimoteScanResultRecognizer {
    private val EDDYSTONE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000feaa-0000-1000-8000-00805f9b34fb"))
    private val EDDYSTONE_URL_FRAME_TYPE = 0x10

    override fun recognize(result: EstimoteScanResult): Boolean {
        // && runs isEddystone first, so the !! and data[0] in isEddystoneUrlPacket only see
        // non-empty data.
        return result.isEddystone() && result.isEddystoneUrlPacket()
    }

    private fun EstimoteScanResult.isEddystone(): Boolean {
        return (this.scanRecord.serviceUuids?.contains(EDDYSTONE_SERVICE_UUID) ?: false) &&
                (this.scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID) != null &&
                        this.scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID)!!.size != 0)
    }

    private fun EstimoteScanResult.isEddystoneUrlPacket(): Boolean {
        val data = this.scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID)!!
        // Masking keeps the high nibble, so 0x10 and 0x13 both match.
        val frameType: Int = data[0].toInt() and 0xf0
        return frameType == EDDYSTONE_URL_FRAME_TYPE
    }
}
