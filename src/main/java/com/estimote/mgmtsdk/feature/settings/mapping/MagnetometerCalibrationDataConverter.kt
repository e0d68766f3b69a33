/*
 * Converts magnetometer calibration data between a list of ints and bytes, writing each int as
 * four little-endian bytes.
 */
package com.estimote.mgmtsdk.feature.settings.mapping

import java.nio.ByteBuffer
import java.nio.ByteOrder

class MagnetometerCalibrationDataConverter :
    DeviceProperty.Converter<@JvmSuppressWildcards List<Int>> {

    override fun fromBytes(bytes: ByteArray): MutableList<Int> = bytes.toIntArray().asList().toMutableList()

    override fun toBytes(prevBytes: ByteArray?, value: List<Int>): ByteArray = value.toByteArray()

    /**
     * Twelve values correspond to 48 bytes.
     */
    override fun isValid(value: List<Int>?): Boolean = value != null && value.size == 12

    override fun expectFormatMessage(): String = "Invalid value passed as magnetometer calibration data"

    private fun ByteArray.toIntArray(): IntArray {
        // Integer division drops any trailing bytes when the size is not a multiple of four; 50
        // bytes still give 12 ints.
        val result = IntArray(this.size / 4)
        ByteBuffer.wrap(this).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(result)
        return result
    }

    private fun List<Int>.toByteArray(): ByteArray = flatMap { value ->
        ByteBuffer.allocate(4)
            .order(ByteOrder.LITTLE_ENDIAN)
            .putInt(value)
            .array()
            .toList()

    }.toByteArray()
}
