/*
 * Accepts a scan result as an Estimote location frame when its service data under
 * ESTIMOTE_SERVICE_UUID is exactly ESTIMOTE_LOCATION_V1_FRAME_SIZE bytes and the low nibble of the
 * first byte equals ESTIMOTE_LOCATION_FRAME_TYPE.
 */
package com.estimote.scanning_sdk.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.ParcelUuid
import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultRecognizer
import java.util.UUID

@TargetApi(21)
class EstimoteLocationV1Recognizer : EstimoteScanResultRecognizer {
    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))

    private val ESTIMOTE_LOCATION_FRAME_TYPE = 0x1
    private val ESTIMOTE_LOCATION_V1_FRAME_SIZE = 19

    override fun recognize(result: EstimoteScanResult): Boolean {
        // Each clause re-reads the service data; && stops at the null check, so the later !! are
        // reached only with data present. A first byte of 0x21 passes, since 0x21 and 0xf is 1.
        return (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID) != null &&
                result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)!!.size != 0 &&
                result
                    .scanRecord
                    .getServiceData(ESTIMOTE_SERVICE_UUID)!!
                    .size == ESTIMOTE_LOCATION_V1_FRAME_SIZE
                &&
                (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)!![0].toInt() and 0xf)
                        == ESTIMOTE_LOCATION_FRAME_TYPE)
    }
}
