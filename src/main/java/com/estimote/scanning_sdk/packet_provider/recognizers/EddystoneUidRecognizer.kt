package com.estimote.scanning_sdk.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.ParcelUuid
import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultRecognizer
import java.util.UUID

@TargetApi(21)
class EddystoneUidRecognizer : EstimoteScanResultRecognizer {
    private val EDDYSTONE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000feaa-0000-1000-8000-00805f9b34fb"))

    /**
     * Accepts Eddystone service data whose frame type (the high nibble of the first byte) marks a
     * UID frame. The UUID must also appear in the advertised service list.
     */
    override fun recognize(result: EstimoteScanResult): Boolean {

        val scanRecord = result.scanRecord
        // Elvis binds tighter than &&, so a missing UUID list counts as false before the data
        // checks run.
        return scanRecord.serviceUuids?.contains(EDDYSTONE_SERVICE_UUID) ?: false &&
                (scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID) != null &&
                        scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID)!!.size != 0 &&
                        (scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID)!![0].toInt() and 0xf0) == 0x00)
    }
}
