// Stands in for the helper library's ByteArray-to-hex extension.
package com.estimote.android_ketchup.kotlin_goodness

fun ByteArray.toHexString(): String = joinToString("") { String.format("%02x", it) }
