/*
 * Holds one tag-length-value entry; the two-argument constructor assumes the Private tag class and
 * Primitive encoding, and length is always the value's size.
 */
package com.oblevex.justinmobile.obscured

class Tlv(
    val tlvClass: Asn1TagClass,
    val contentType: Asn1EncodingType,
    val tag: Long,
    val value: ByteArray,
) {
    constructor(tag: Long, value: ByteArray) : this(
        Asn1TagClass.Private,
        Asn1EncodingType.Primitive,
        tag,
        value,
    )

    val length: Int
        get() = value.size
}
