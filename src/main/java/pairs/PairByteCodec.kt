package pairs

/** The byte helpers that the lock's answer decoders call: a byte's unsigned value and its hex text. */
object PairByteCodec {
    fun decodeByte(byte: Byte): Int = byte.toInt() and 0xFF

    fun byteToString(value: Int): String = "0x%02X".format(value)
}
