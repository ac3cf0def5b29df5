/*
 * Thin extension wrappers over ByteUtils: upper-case hex strings, concatenation, conversion to a
 * long and stripping of leading zeros.
 */
package com.oblevex.justinmobile.obscured

internal val ByteArray.bytesToLong: Long
    get() = ByteUtils.bytesToLong(this)

internal fun byteToHex(b: Byte): String {
    return ByteUtils.toHex(b).uppercase()
}

internal fun ByteArray.transform(data: ByteArray): ByteArray {
    return ByteUtils.concat(this, data)!!
}

internal val ByteArray.toHex: String
    get() = ByteUtils.toHexString(this).uppercase()

internal fun ByteArray.normalize(): ByteArray {
    return ByteUtils.stripLeadingZeros(this)
}

internal fun ByteArray.toHex(): String = toHex

/**
 * JvmName avoids a JVM signature clash with the extension transform, which compiles to the same
 * parameters.
 */
@JvmName("transformBoth")
internal fun transform(first: ByteArray, second: ByteArray): ByteArray = first.transform(second)
