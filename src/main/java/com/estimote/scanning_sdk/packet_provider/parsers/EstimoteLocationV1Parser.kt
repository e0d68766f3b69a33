/*
 * Decodes a location advertisement into an EstimoteLocationPacket. parse wraps the service data
 * stored under a fixed UUID and reads the device ID, channel, protocol version and measured power
 * at fixed byte offsets. It then adds the address, RSSI and boot-relative timestamp from the scan
 * result.
 */
package com.estimote.scanning_sdk.packet_provider.parsers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid
import com.estimote.internal_plugins_api.scanning.MacAddress
import com.estimote.scanning_sdk.common.toHex
import com.estimote.scanning_sdk.packet_provider.EstimoteLocationPacket
import com.estimote.scanning_sdk.packet_provider.EstimoteMacAddress
import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultParser
import java.nio.ByteBuffer
import java.util.UUID

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteLocationV1Parser : EstimoteScanResultParser<EstimoteLocationPacket> {

    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))

    override fun parse(result: EstimoteScanResult): EstimoteLocationPacket {

        // Needs a non-null array of at least 19 bytes, since getChannel reads index 18.
        val buffer = ByteBuffer.wrap(result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID))

        val deviceId: String = getDeviceId(buffer)
        val channel: Int = getChannel(buffer)
        val protocolVersion: Int = getProtocolVersion(buffer)
        val measuredPower: Int = getMeasuredPower(buffer)

        val macAddress: MacAddress = EstimoteMacAddress(result.device.address)
        val rssi: Int = result.rssi
        val timestampNanosSinceBoot = result.timestampNanosSinceBoot

        return EstimoteLocationPacket(
            deviceId = deviceId,
            channel = channel,
            protocolVersion = protocolVersion,
            measuredPower = measuredPower,
            macAddress = macAddress,
            rssi = rssi,
            timestamp = timestampNanosSinceBoot
        )
    }

    /**
     * Bytes 1 through 16, hex-encoded; byte 0 holds the protocol version instead.
     */
    private fun getDeviceId(buffer: ByteBuffer): String {
        val byteArray = ByteArray(16)
        buffer.position(1)
        buffer.get(byteArray, 0, 16)
        return byteArray.toHex()
    }

    private fun getChannel(buffer: ByteBuffer): Int {
        // Only the low two bits of byte 18 count, so the value is always 0 to 3; for example 0x06
        // gives 2, which decodes to 38.
        val decodedValue = buffer[18].toInt().and(3)
        return decodeChannelValue(decodedValue)
    }

    /**
     * Read as a signed byte, so 0xC4 yields -60.
     */
    private fun getMeasuredPower(buffer: ByteBuffer): Int = buffer[17].toInt()

    /**
     * High nibble of byte 0: 0x21 masks to 0x20 and shifts down to 2.
     */
    private fun getProtocolVersion(buffer: ByteBuffer): Int = (buffer[0].toInt().and(240)).shr(4)

    /**
     * Because getChannel masks to two bits, the exception branch cannot be reached from there; a
     * direct call with any other value throws IllegalArgumentException.
     */
    private fun decodeChannelValue(value: Int): Int {
        when (value) {
            0 -> return 0
            1 -> return 37
            2 -> return 38
            3 -> return 39
            else -> throw IllegalArgumentException("Wrong estimote location channel value: $value")
        }
    }
}
