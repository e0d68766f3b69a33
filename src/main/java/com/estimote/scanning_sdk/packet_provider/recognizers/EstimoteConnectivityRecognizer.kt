/*
 * Accepts any scan result whose service data under ESTIMOTE_SERVICE_UUID is non-empty and whose
 * first byte has a low nibble of ESTIMOTE_CONNECTIVITY_FRAME_TYPE; the data length and the
 * advertised service list are not checked.
 */
package com.estimote.scanning_sdk.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.ParcelUuid
import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultRecognizer
import java.util.UUID

@TargetApi(21)
class EstimoteConnectivityRecognizer : EstimoteScanResultRecognizer {
    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))

    private var ESTIMOTE_CONNECTIVITY_FRAME_TYPE = 0

    override fun recognize(result: EstimoteScanResult): Boolean {
        // Only the low nibble counts: 0x10 and 0x20 both give 0 and pass.
        return (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID) != null &&

                result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)!!.size != 0 &&
                (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)!![0]
                    .toInt() and 0xf) == ESTIMOTE_CONNECTIVITY_FRAME_TYPE)
    }
}
