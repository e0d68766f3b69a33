/*
 * Converts between byte arrays and uppercase hex strings at two characters per byte, and reads a
 * byte as an unsigned value.
 */
package com.estimote.scanning_sdk.common

private val HEX_CHARS = "0123456789ABCDEF"

internal fun ByteArray.toHex() : String {
    val result = StringBuffer()

    forEach {
        val octet = it.toInt()
        // Masking before the shift drops the sign extension of negative bytes: 0xAB is -85, -85
        // and 0xF0 is 0xA0, and shifting gives 10, which maps to 'A'.
        val firstIndex = (octet and 0xF0).ushr(4)
        val secondIndex = octet and 0x0F
        result.append(HEX_CHARS[firstIndex])
        result.append(HEX_CHARS[secondIndex])
    }

    return result.toString()
}

internal fun String.hexStringToByteArray(): ByteArray {
    val result = ByteArray(length / 2)

    for (i in 0 until length step 2) {
        val firstIndex = HEX_CHARS.indexOf(this[i]);
        val secondIndex = HEX_CHARS.indexOf(this[i + 1]);

        val octet = firstIndex.shl(4).or(secondIndex)
        result[i.shr(1)] = octet.toByte()
    }

    return result
}

/**
 * For example, -1 gives 255.
 */
internal fun Byte.toUnsignedInt() : Int = this.toInt() and 0xFF
