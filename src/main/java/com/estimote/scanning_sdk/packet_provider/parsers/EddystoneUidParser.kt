package com.estimote.scanning_sdk.packet_provider.parsers

import android.annotation.TargetApi
import android.os.Build
import com.estimote.scanning_sdk.packet_provider.EddystoneUidPacket
import com.estimote.scanning_sdk.packet_provider.EstimoteMacAddress
import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultParser

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EddystoneUidParser : EstimoteScanResultParser<EddystoneUidPacket> {

    override fun parse(result: EstimoteScanResult): EddystoneUidPacket {
        return EddystoneUidPacket(
            namespace = "", // TODO we need to parse the result
            instance = "", // TODO we need to parse the result
            macAddress = EstimoteMacAddress(""), // TODO we need to parse the result
            rssi = result.rssi,
            timestamp = result.timestampNanosSinceBoot
        )
    }
}
