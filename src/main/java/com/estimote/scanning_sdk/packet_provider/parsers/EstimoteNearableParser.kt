/*
 * Decodes a nearable advertisement into an EstimoteNearablePacket from the manufacturer-specific
 * data stored under a fixed ID. Each private getter seeks to an absolute offset and reads one
 * field. Several fields share a byte through bit masks, but because each getter seeks first, their
 * call order in parse does not matter. Raw codes become display strings, scaled doubles or signed
 * bytes, and parse adds the address, RSSI and boot-relative timestamp from the scan result.
 */
package com.estimote.scanning_sdk.packet_provider.parsers

import android.annotation.TargetApi
import android.os.Build
import com.estimote.internal_plugins_api.scanning.MacAddress
import com.estimote.scanning_sdk.common.toHex
import com.estimote.scanning_sdk.packet_provider.EstimoteMacAddress
import com.estimote.scanning_sdk.packet_provider.EstimoteNearablePacket
import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultParser
import java.nio.ByteBuffer
import java.nio.ByteOrder

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteNearableParser : EstimoteScanResultParser<EstimoteNearablePacket> {

    private val ESTIMOTE_MANUFACTURER_ID = 349

    override fun parse(result: EstimoteScanResult): EstimoteNearablePacket {

        // The array must be non-null and hold at least 20 bytes, since byte 19 is the last one
        // read.
        val buffer = ByteBuffer.wrap(result.scanRecord.getManufacturerSpecificData(ESTIMOTE_MANUFACTURER_ID))

        val deviceId: String = getDeviceId(buffer)
        val hardwareVersion: String = getHardwareVersion(buffer)
        val softwareVersion: String = getSoftwareVersion(buffer)
        val temperature: Double = getTemperature(buffer)
        val batteryVoltage: Double = getBatteryVoltage(buffer)
        val movement: Boolean = isMoving(buffer)
        val xAcceleration: Double = getXAcceleration(buffer)
        val yAcceleration: Double = getYAcceleration(buffer)
        val zAcceleration: Double = getZAcceleration(buffer)
        val currentMotionStateDuration: Int = getCurrentMotionStateSeconds(buffer)
        val previousMotionStateDuration: Int = getPreviousMotionStateSeconds(buffer)
        val txPower: Byte = getTxPower(buffer)
        val advertisingChannel: Byte = getAdvertisingChannel(buffer)

        val macAddress: MacAddress = EstimoteMacAddress(result.device.address)
        val rssi: Int = result.rssi
        val timestampNanosSinceBoot = result.timestampNanosSinceBoot

        return EstimoteNearablePacket(
            deviceId = deviceId,
            hardwareVersion = hardwareVersion,
            softwareVersion = softwareVersion,
            temperature = temperature,
            batteryVoltage = batteryVoltage,
            isMoving = movement,
            xAcceleration = xAcceleration,
            yAcceleration = yAcceleration,
            zAcceleration = zAcceleration,
            currentMotionStateSeconds = currentMotionStateDuration,
            previousMotionStateSeconds = previousMotionStateDuration,
            txPower = txPower,
            advertisingChannel = advertisingChannel,
            macAddress = macAddress,
            rssi = rssi,
            timestamp = timestampNanosSinceBoot
        )
    }

    /**
     * Bytes 1 to 8, hex-encoded.
     */
    private fun getDeviceId(buffer: ByteBuffer): String {
        val byteArray = ByteArray(8)
        buffer.position(1)
        buffer.get(byteArray, 0, 8)
        return byteArray.toHex()
    }

    /**
     * Byte 9 is a code looked up in a fixed table; any value above 11, or negative, falls to
     * "RFU".
     */
    private fun getHardwareVersion(buffer: ByteBuffer): String {
        buffer.position(9)
        val value: Int = buffer.get().toInt()
        return when (value) {
            0 -> "Hardware unknown"
            1 -> "D3.2"
            2 -> "D3.3"
            3 -> "D3.4"
            4 -> "SB0"
            5 -> "Sb4b"
            6 -> "SB5b"
            7 -> "S3A6"
            8 -> "S3A6b"
            9 -> "SCA2"
            10 -> "SCA3"
            11 -> "SC1.0"
            else -> "RFU"
        }
    }

    /**
     * The byte is signed, so codes with the top bit set arrive as -128 and up; 0x81 reads as -127
     * and maps to "Main app 1.0.0".
     */
    private fun getSoftwareVersion(buffer: ByteBuffer): String {
        buffer.position(10)
        val value: Int = buffer.get().toInt()
        return when (value) {
            0 -> "Bootloader unknown"
            1 -> "Bootloader 1.0.0"
            -128 -> "Main app unknown"
            -127 -> "Main app 1.0.0"
            -126 -> "Main app 1.0.1"
            -125 -> "Main app 1.1.0"
            -124 -> "Main app 1.2.0"
            -123 -> "Main app 1.3.0"
            else -> "RFU"
        }
    }

    /**
     * Reads bytes 11 and 12 little-endian and keeps the low 12 bits. These are shifted into the
     * top of a short so the sign is restored, then divided by 256, giving steps of 1/16. For
     * example 0x90, 0x01 gives 400 and so 25.0, while 0xF0, 0x0F gives 4080, which becomes -256
     * after toShort and so -1.0.
     */
    private fun getTemperature(buffer: ByteBuffer): Double {
        val byteArray = ByteArray(2)
        buffer.position(11)
        buffer.get(byteArray, 0, 2)
        return (ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN).short.toInt().and(4095).shl(4).toShort().toInt()).toDouble() / 256.0
    }

    /**
     * Joins the high nibble of byte 12 with the low six bits of byte 13 into a raw value from 0 to
     * 1023 and scales it linearly. For example 0xF0, 0x3F gives 15 + 63*16 = 1023 and thus
     * 3.5999999999999996.
     */
    private fun getBatteryVoltage(buffer: ByteBuffer): Double {
        val byteArray = ByteArray(2)
        buffer.position(12)
        buffer.get(byteArray, 0, 2)
        return 3.5999999999999996 * (byteArray[0].toInt().and(255).shr(4) + byteArray[1].toInt().and(63).shl(4)) / 1023
    }

    /**
     * Bit 6 of byte 13; the low six bits of the same byte belong to the battery reading.
     */
    private fun isMoving(buffer: ByteBuffer): Boolean {
        buffer.position(13)
        return buffer.get().toInt().and(64).toByte() > 0
    }

    /**
     * Signed byte divided by 64, so 0x40 gives 1.0 and 0xC0 gives -1.0; Y and Z below read bytes
     * 15 and 16 the same way.
     */
    private fun getXAcceleration(buffer: ByteBuffer): Double {
        buffer.position(14)
        return buffer.get().toDouble() / 64.0
    }

    private fun getYAcceleration(buffer: ByteBuffer): Double {
        buffer.position(15)
        return buffer.get().toDouble() / 64.0
    }

    private fun getZAcceleration(buffer: ByteBuffer): Double {
        buffer.position(16)
        return buffer.get().toDouble() / 64.0
    }

    private fun getCurrentMotionStateSeconds(buffer: ByteBuffer): Int {
        buffer.position(17)

        val byte = buffer.get().toInt()
        // The top two bits pick the unit and the low six bits the count: 0 means seconds, 1
        // minutes, 2 hours, and 3 means days below 32 or otherwise weeks counted from 32. For
        // example 0x45 gives 5 * 60 = 300, and 0xE1 gives 604800 * (33 - 32) = 604800.
        val mask = byte.and(192).shr(6)
        var value = byte.and(63)

        when (mask) {
            1 -> value *= 60
            2 -> value *= 3600
            3 -> value = if (value < 32) 86400 * value else 604800 * (value - 32)
        }

        return value
    }

    /**
     * Same encoding as getCurrentMotionStateSeconds, read from byte 18.
     */
    private fun getPreviousMotionStateSeconds(buffer: ByteBuffer): Int {
        buffer.position(18)

        val byte = buffer.get().toInt()
        val mask = byte.and(192).shr(6)
        var value = byte.and(63)

        when (mask) {
            1 -> value *= 60
            2 -> value *= 3600
            3 -> value = if (value < 32) 86400 * value else 604800 * (value - 32)
        }

        return value
    }

    private fun getTxPower(buffer: ByteBuffer): Byte {
        buffer.position(19)
        // The low nibble of byte 19 selects a table entry; codes 0 to 7 map to -30 through 4, and
        // codes 8 to 15 also yield 4.
        val txPowerValue = buffer.get().toInt().and(15).toByte()
        return when (txPowerValue) {
            0.toByte() -> -30
            1.toByte() -> -20
            2.toByte() -> -16
            3.toByte() -> -12
            4.toByte() -> -8
            5.toByte() -> -4
            6.toByte() -> 0
            7.toByte() -> 4
            else -> 4
        }
    }

    private fun getAdvertisingChannel(buffer: ByteBuffer): Byte {
        buffer.position(19)
        // Bits 4 and 5 of the same byte 19: 0x20 gives 2 and thus 38, while 0 yields -1.
        val value = buffer.get().toInt().and(48).toByte().toInt().shr(4).toByte()
        return when (value) {
            1.toByte() -> 37
            2.toByte() -> 38
            3.toByte() -> 39
            else -> (-1)
        }
    }
}
