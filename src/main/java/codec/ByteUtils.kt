/*
 * Little-endian conversions between byte arrays and integers, plus hex and Base64 text for byte
 * arrays. Readers mask each byte with 0xFF before shifting so sign bits do not spread, and writers
 * keep only the low 8 bits of each value. ByteUtils forwards to the top-level functions under
 * static names.
 */
package codec

/**
 * Example: low 0x34, hi 0x12 gives 0x1234 = 4660.
 */
fun unsignedShortLE(low: Byte, hi: Byte): Int = (low.toUByte().toInt()) or (hi.toUByte().toInt().shl(8))
fun toIntLE(b1: Byte, b2: Byte, b3: Byte, b4: Byte): Int =
    b1.toUByte().toInt() or b2.toUByte().toInt().shl(8) or b3.toUByte().toInt().shl(16) or b4.toUByte().toInt().shl(24)

/**
 * For a Byte, %x prints the unsigned value, so -1 gives "ff".
 */
fun byteToHex(byte: Byte): String =
    String.format("%02x", byte)

/**
 * Reads at most the first two bytes, low first. An empty array gives 0 and a single byte gives its
 * unsigned value. [0x00, 0x80] gives 0x8000, which becomes -32768 as a Short.
 */
fun ByteArray.bytesToShort(): Short {
    if (isEmpty()) return 0.toShort()
    var int = this[0].toInt() and 0xFF
    if (size > 1) {
        int = int or (this[1].toInt() and 0xFF).shl(8)
    }
    return int.toShort()
}

// True if this array ends with the bytes of other
fun ByteArray.endsWith(other: ByteArray): Boolean {
    if (size < other.size) return false
    // Compares the last other.size bytes in order. An empty other yields an empty slice, so the
    // fold returns true.
    return sliceArray((size - other.size)..(size - 1)).withIndex()
        .fold(true) { isEqual, it ->
            isEqual && it.value == other[it.index]
        }
}

fun shortToBytes(v: Int): ByteArray {
    // Bits above 16 are dropped: 0x1234 gives [0x34, 0x12].
    return intsToBytes(v.and(0xFF), v.and(0xFF00).shr(8))
}

fun longToBytes(v: Long): ByteArray {
    var long = v;
    val longs = LongArray(4)
    longs[0] = long and 0xFF.toLong(); long = long shr 8
    longs[1] = long and 0xFF.toLong(); long = long shr 8
    longs[2] = long and 0xFF.toLong(); long = long shr 8
    // The top slot keeps everything above bit 24, but toByte keeps only its low 8 bits. Example:
    // 0x01020304 gives [0x04, 0x03, 0x02, 0x01].
    longs[3] = long

    return ByteArray(4) { index ->
        longs[index].toByte()
    }
}

@JvmName("longToBytesOf")
fun Long.longToBytes(): ByteArray = longToBytes(this)

@JvmName("shortToBytesOf")
fun Int.shortToBytes(): ByteArray = shortToBytes(this)

fun intsToBytes(vararg ints: Int): ByteArray {
    // Each int keeps only its low 8 bits, so 300 becomes 44.
    return ByteArray(ints.size) { index -> ints[index].toByte() }
}

fun toUnsignedInt(x: Byte) = x.toInt() and 0xFF

@JvmName("byteToUnsignedInt")
fun Byte.toUnsignedInt(): Int = toUnsignedInt(this)

/**
 * Missing high bytes count as zero and bytes past the fourth are ignored. The 0xFFFF mask undoes
 * the Short's sign extension, so [0x00, 0x80] gives 32768, not -32768.
 */
fun ByteArray.bytesToInt(): Int {
    var int = bytesToShort().toInt() and 0xFFFF
    if (size > 2) {
        int = int or (this[2].toInt() and 0xFF).shl(16)
    }
    if (size > 3) {
        int = int or (this[3].toInt() and 0xFF).shl(24)
    }
    return int
}

fun ByteArray.copyFrom(other: ByteArray) {
    // Copies the shorter length from the start and leaves the rest of this array unchanged.
    val len = if (other.size < size) other.size else size
    for (i in 0..(len - 1)) this[i] = other[i]
}

fun bytesToIntLE(bytes: ByteArray): Int {
    // Needs at least four bytes; a shorter array throws ArrayIndexOutOfBoundsException.
    return ((bytes[3].toInt() and 0xFF).shl(24)) or
            ((bytes[2].toInt() and 0xFF).shl(16)) or
            ((bytes[1].toInt() and 0xFF).shl(8)) or
            ((bytes[0].toInt() and 0xFF))
}

fun byteToHexString(byte: Byte): String =
    String.format("%02x", byte)

fun ByteArray.toBase64(): String {
    return java.util.Base64.getEncoder().encodeToString(this)
}

fun ByteArray.toHexString(): String =
        joinToString("") { byteToHex(it) }

fun ByteArray.toHexCsv(): String = joinToString(",") { byteToHexString(it) }

/**
 * The byte helpers above under one name, for callers that write ByteUtils.xxx (Java and Kotlin).
 */
object ByteUtils {
    @JvmStatic fun toUnsignedInt(x: Byte): Int = codec.toUnsignedInt(x)
    @JvmStatic fun unsignedShortLE(low: Byte, hi: Byte): Int = codec.unsignedShortLE(low, hi)
    @JvmStatic fun bytesToShort(bytes: ByteArray): Short = bytes.bytesToShort()
    @JvmStatic fun bytesToInt(bytes: ByteArray): Int = bytes.bytesToInt()
    /**
     * b1 is the lowest byte.
     */
    @JvmStatic fun bytesToInt(b1: Byte, b2: Byte, b3: Byte, b4: Byte): Int = toIntLE(b1, b2, b3, b4)
    @JvmStatic fun bytesToIntLE(bytes: ByteArray): Int = codec.bytesToIntLE(bytes)
    /**
     * A negative int is sign-extended to Long, but only the low 32 bits are written, so -1 gives
     * four 0xFF bytes.
     */
    @JvmStatic fun intToBytes(v: Int): ByteArray = codec.longToBytes(v.toLong())
    @JvmStatic fun longToBytes(v: Long): ByteArray = codec.longToBytes(v)
    @JvmStatic fun shortToBytes(v: Int): ByteArray = codec.shortToBytes(v)
    @JvmStatic fun endsWith(bytes: ByteArray, other: ByteArray): Boolean = bytes.endsWith(other)
    @JvmStatic fun toBase64(bytes: ByteArray): String = bytes.toBase64()
    @JvmStatic fun toHexString(bytes: ByteArray): String = bytes.toHexString()
    @JvmStatic fun toHexCsv(bytes: ByteArray): String = bytes.toHexCsv()
}
