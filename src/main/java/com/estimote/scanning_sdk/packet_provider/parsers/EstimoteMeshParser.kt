/*
 * Decodes a mesh advertisement into an EstimoteMeshPacket from the service data stored under a
 * fixed UUID. Each private getter moves the buffer to an absolute offset and reads a fixed-size
 * field: two 4-byte hex strings, two little-endian ints, then two version strings packed into
 * nibbles. parse then adds the address, RSSI and boot-relative timestamp from the scan result.
 */
package com.estimote.scanning_sdk.packet_provider.parsers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid
import com.estimote.internal_plugins_api.scanning.MacAddress
import com.estimote.scanning_sdk.common.toHex
import com.estimote.scanning_sdk.packet_provider.EstimoteMacAddress
import com.estimote.scanning_sdk.packet_provider.EstimoteMeshPacket
import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultParser
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteMeshParser : EstimoteScanResultParser<EstimoteMeshPacket> {

    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))

    override fun parse(result: EstimoteScanResult): EstimoteMeshPacket {

        // The array must be non-null and reach byte 19, the last one read by getBootloaderVersion.
        val buffer = ByteBuffer.wrap(result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID))

        val deviceId: String = getDeviceId(buffer)
        val reportHash: String = getReportHash(buffer)
        val meshId: Int = getMeshId(buffer)
        val settingsVersion: Int = getSettingsVersion(buffer)
        val applicationVersion: String = getAppVersion(buffer)
        val bootloaderVersion: String = getBootloaderVersion(buffer)

        val macAddress: MacAddress = EstimoteMacAddress(result.device.address)
        val rssi: Int = result.rssi
        val timestampNanosSinceBoot = result.timestampNanosSinceBoot


        return EstimoteMeshPacket(
            deviceId = deviceId,
            meshReportHash = reportHash,
            meshId = meshId,
            settingsVersion = settingsVersion,
            appVersion = applicationVersion,
            bootloaderVersion = bootloaderVersion,
            macAddress = macAddress,
            rssi = rssi,
            timestamp = timestampNanosSinceBoot
        )
    }

    /**
     * Only four bytes (1 to 4) form this ID, unlike the 16-byte IDs read by the connectivity and
     * location parsers.
     */
    private fun getDeviceId(buffer: ByteBuffer): String {
        val byteArray = ByteArray(4)
        buffer.position(1)
        buffer.get(byteArray, 0, 4)
        return byteArray.toHex()
    }

    private fun getReportHash(buffer: ByteBuffer): String {
        val byteArray = ByteArray(4)
        buffer.position(5)
        buffer.get(byteArray, 0, 4)
        return byteArray.toHex()
    }

    /**
     * The four bytes are copied into a separate little-endian buffer because the wrapped payload
     * reads big-endian by default; bytes 01 00 00 00 give 1.
     */
    private fun getMeshId(buffer: ByteBuffer): Int {
        val byteArray = ByteArray(4)
        buffer.position(9)
        buffer.get(byteArray, 0, 4)
        val wrapped = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN)
        return wrapped.int
    }

    /**
     * Same little-endian decoding as getMeshId, over bytes 13 to 16.
     */
    private fun getSettingsVersion(buffer: ByteBuffer): Int {
        val byteArray = ByteArray(4)
        buffer.position(13)
        buffer.get(byteArray, 0, 4)
        val wrapped = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN)
        return wrapped.int
    }

    // Version nibbles are packed: app version uses bytes 17-18, bootloader version bytes 18-19
    private fun getAppVersion(buffer: ByteBuffer): String {
        val byteArray = ByteArray(2)
        buffer.position(17)
        buffer.get(byteArray, 0, 2)

        // Major is the low nibble of byte 18, minor the high nibble and patch the low nibble of
        // byte 17, so bytes 17 = 0x21, 18 = 0x34 give "4.2.1".
        val major = byteArray[1].toVersionOctet()
        val minor = byteArray[0].toInt().shr(4).toVersionOctet()
        val patch = byteArray[0].toVersionOctet()

        return "$major.$minor.$patch"
    }

    private fun getBootloaderVersion(buffer: ByteBuffer): String {
        val byteArray = ByteArray(2)
        buffer.position(18)
        buffer.get(byteArray, 0, 2)

        // Major and minor are the high and low nibbles of byte 19 and patch is the high nibble of
        // byte 18, so bytes 18 = 0x34, 19 = 0x56 give "5.6.3"; byte 18 is thus split between both
        // versions.
        val major = byteArray[1].toInt().shr(4).toVersionOctet()
        val minor = byteArray[1].toVersionOctet()
        val patch = byteArray[0].toInt().shr(4).toVersionOctet()

        return "$major.$minor.$patch"
    }

    /**
     * Keeps only the low nibble and prints it in decimal, so 0x3F becomes "15".
     */
    private fun Byte.toVersionOctet(): String {
        return this.toInt().and(0x0F).toByte().toString()
    }

    /**
     * Callers shift right first, and the mask also strips the sign bits that Byte.toInt extends,
     * so 0xF0 (read as -16) shifted by 4 still yields "15".
     */
    private fun Int.toVersionOctet(): String {
        return this.and(0x0F).toString()
    }
}
