package com.oblevex.justinmobile.obscured

/**
 * ASN.1 tag classes. [Universal, Application, ContextSpecific, Private]
 */
enum class Asn1TagClass(private val classType: Byte) {
    /**
     * Values 0 to 3 match the two class bits of an ASN.1 identifier octet, before they are shifted
     * into place.
     */
    Universal(0x00),
    Application(0x01),
    ContextSpecific(0x02),
    Private(0x03);

    fun getClassType(): Byte {
        return classType
    }
}
