// Stand-in for the justinmobile SDK's tag table (part of its obscured core):
// the ids of the digital key's tags that the key codecs and managers name, each a distinct
// one-byte tag number (code0-code2 the secured tags, code3 the access wrapper, code10/code11 the
// in-session and audit tags, code16 the unlocking mode).
package com.oblevex.justinmobile.obscured

object OpcodeTable {
    @JvmField val code0: ByteArray = byteArrayOf(0x01)
    @JvmField val code1: ByteArray = byteArrayOf(0x02)
    @JvmField val code2: ByteArray = byteArrayOf(0x03)
    @JvmField val code3: ByteArray = byteArrayOf(0x04)
    @JvmField val code10: ByteArray = byteArrayOf(0x0B)
    @JvmField val code11: ByteArray = byteArrayOf(0x0C)
    @JvmField val code16: ByteArray = byteArrayOf(0x11)

    @JvmStatic fun getCode11(): ByteArray = code11
}
