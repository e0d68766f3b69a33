/*
 * Turns an advertisement holding manufacturer-specific data under APPLE_MANUFACTURER_ID into a
 * BeaconPacket: proximity UUID, major and minor come from fixed offsets of that data, measured
 * power from its last byte, and address, RSSI and timestamp from the scan result.
 */
package com.estimote.scanning_sdk.packet_provider.parsers

import android.annotation.TargetApi
import com.estimote.internal_plugins_api.scanning.MacAddress
import com.estimote.scanning_sdk.common.toUnsignedInt
import com.estimote.scanning_sdk.packet_provider.BeaconPacket
import com.estimote.scanning_sdk.packet_provider.EstimoteMacAddress
import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultParser
import java.nio.ByteBuffer
import java.util.UUID

@TargetApi(21)
class IBeaconParser : EstimoteScanResultParser<BeaconPacket> {
    private val APPLE_MANUFACTURER_ID = 0x004c

    override fun parse(result: EstimoteScanResult): BeaconPacket {

        val scanRecord = result.scanRecord

        // Nothing here checks the data first: !! throws when it is absent, and copyOfRange throws
        // when it is shorter than 22 bytes.
        val rawBytes: ByteArray =
            scanRecord.getManufacturerSpecificData(APPLE_MANUFACTURER_ID)!!

        /*
         * iBeacons specification
         */

        val proximityUuidBytes: ByteArray = rawBytes.copyOfRange(2, 18)
        val majorBytes: ByteArray = rawBytes.copyOfRange(18, 20)
        val minorBytes: ByteArray = rawBytes.copyOfRange(20, 22)
        // Signed byte read, so 0xC5 gives -59.
        val measuredPower: Int = rawBytes[rawBytes.size - 1].toInt()

        val proximityUuidByteBuffer = ByteBuffer.wrap(proximityUuidBytes)
        // ByteBuffer is big-endian by default, so data bytes 2 to 9 form the UUID's high half.
        val proximityUuidFirst = proximityUuidByteBuffer.long
        val proximityUuidSecond = proximityUuidByteBuffer.long
        val proximityUuid = UUID(proximityUuidFirst, proximityUuidSecond)

        // High byte times 256 plus low byte: 0x01 0x02 gives 258.
        val major: Int = majorBytes[0].toUnsignedInt() * 256 + majorBytes[1].toUnsignedInt()
        val minor: Int = minorBytes[0].toUnsignedInt() * 256 + minorBytes[1].toUnsignedInt()

        val macAddress: MacAddress =
            EstimoteMacAddress(result.device.address)

        return BeaconPacket(
            proximityUUID = proximityUuid,
            major = major, minor = minor,
            macAddress = macAddress,
            measuredPower = measuredPower,
            rssi = result.rssi,
            timestamp = result.timestampNanosSinceBoot
        )
    }
}
