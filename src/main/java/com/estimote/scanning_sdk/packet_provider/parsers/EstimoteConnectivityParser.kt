/*
 * Decodes a connectivity advertisement into an EstimoteConnectivityPacket. parse wraps the service
 * data stored under a fixed UUID in a ByteBuffer and hands it to one private getter per field. It
 * then adds the sender's address, RSSI and boot-relative timestamp taken from the scan result.
 */
package com.estimote.scanning_sdk.packet_provider.parsers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid
import com.estimote.internal_plugins_api.scanning.DeviceType
import com.estimote.internal_plugins_api.scanning.MacAddress
import com.estimote.scanning_sdk.common.toHex
import com.estimote.scanning_sdk.packet_provider.EstimoteConnectivityPacket
import com.estimote.scanning_sdk.packet_provider.EstimoteMacAddress
import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultParser
import java.nio.ByteBuffer
import java.util.UUID

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteConnectivityParser : EstimoteScanResultParser<EstimoteConnectivityPacket> {

    /**
     * Key used to look up the service data inside the scan record; the location and mesh parsers
     * use the same value.
     */
    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))

    override fun parse(result: EstimoteScanResult): EstimoteConnectivityPacket {

        // The array must be non-null and at least 17 bytes long for getDeviceId to succeed;
        // otherwise wrapping or reading throws.
        val buffer = ByteBuffer.wrap(result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID))

        val deviceId: String = getDeviceId(buffer)
        val deviceType: DeviceType = getDeviceType(buffer)
        val bootloaderVersion: String = getBootloaderVersion(buffer)
        val applicationVersion: String = getApplicationVersion(buffer)
        val shakeToConnect: Boolean = getShakeToConnect(buffer)
        val nearToConnect: Boolean = getNearToConnect(buffer)


        // The address string comes from the scan result's device, not from the payload bytes.
        val macAddress: MacAddress = EstimoteMacAddress(result.device.address)
        val rssi: Int = result.rssi
        // Nanoseconds since boot, not wall-clock time, are what reach the packet's timestamp
        // field.
        val timestampNanosSinceBoot = result.timestampNanosSinceBoot

        return EstimoteConnectivityPacket(
            deviceId = deviceId,
            deviceType = deviceType,
            bootloaderVersion = bootloaderVersion,
            appVersion = applicationVersion,
            shakeToConnect = shakeToConnect,
            nearToConnect = nearToConnect,
            macAddress = macAddress,
            rssi = rssi,
            timestamp = timestampNanosSinceBoot
        )
    }

    /**
     * Skips the first byte and hex-encodes bytes 1 through 16; it sets the position itself, so the
     * call order in parse does not matter.
     */
    private fun getDeviceId(buffer: ByteBuffer): String {
        val byteArray = ByteArray(16)
        buffer.position(1)
        buffer.get(byteArray, 0, 16)
        return byteArray.toHex()
    }

    private fun getDeviceType(buffer: ByteBuffer): DeviceType = DeviceType.LOCATION_BEACON //TODO parser not implemented

    private fun getBootloaderVersion(buffer: ByteBuffer): String = "TBD" //TODO parser not implemented

    private fun getApplicationVersion(buffer: ByteBuffer): String = "TBD" //TODO parser not implemented

    private fun getShakeToConnect(buffer: ByteBuffer): Boolean = false //TODO parser not implemented

    private fun getNearToConnect(buffer: ByteBuffer): Boolean = false //TODO parser not implemented
}
