package com.oblevex.justinmobile.obscured

/**
 * ASN.1 encoding types. [Primitive, Constructed]
 */
enum class Asn1EncodingType(private val contentType: Byte) {
    /**
     * Values 0 and 1 match the ASN.1 constructed bit, before it is shifted into place.
     */
    Primitive(0x00),
    Constructed(0x01);

    fun getContentType(): Byte {
        return contentType
    }
}
