/*
 * Accepts a scan result as an Estimote mesh frame when its service data under
 * ESTIMOTE_SERVICE_UUID is exactly MANUFACTURER_SPECIFIC_DATA_LENGTH (20) bytes and the first
 * byte's low nibble equals ESTIMOTE_MESH_FRAME_TYPE.
 */
package com.estimote.scanning_sdk.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.ParcelUuid
import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultRecognizer
import java.util.UUID

@TargetApi(21)
class EstimoteMeshRecognizer : EstimoteScanResultRecognizer {
    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))

    private val ESTIMOTE_MESH_FRAME_TYPE = 0x5
    private val MANUFACTURER_SPECIFIC_DATA_LENGTH = 20

    override fun recognize(result: EstimoteScanResult): Boolean {
        // Same 20-byte length as nearable frames, but read from service data rather than
        // manufacturer data; a first byte of 0x15 passes because 0x15 and 0xf is 5, while 0x51
        // gives 1 and fails.
        return (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID) != null &&
                result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)!!.size != 0 &&
                result
                    .scanRecord
                    .getServiceData(ESTIMOTE_SERVICE_UUID)!!
                    .size == MANUFACTURER_SPECIFIC_DATA_LENGTH
                &&
                (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)!![0].toInt() and 0xf)
                        == ESTIMOTE_MESH_FRAME_TYPE)
    }
}
