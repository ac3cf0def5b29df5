/*
 * Extension helpers that decode bytes into a Tlv list and encode it back, each using a new
 * TlvCodec.
 */
package com.oblevex.justinmobile.obscured

fun ByteArray.bytesToList(offset: Int = 0, length: Int = -1): List<Tlv> {
    return TlvCodec().decode(this, offset, length)
}

fun List<Tlv>.listToBytes(): ByteArray {
    return TlvCodec().encode(this)
}

fun bytesToList(data: ByteArray): List<Tlv> = data.bytesToList()
