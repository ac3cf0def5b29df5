/*
 * Turns hex and Base64 text into bytes. The strict hex decoder throws on bad input, while the
 * lenient one returns an empty array. HexCodec forwards to these under static names.
 */
package codec

import java.util.Base64

fun String.hexToBytes(): ByteArray {
    // Odd length throws IllegalStateException through error, and a non-hex pair throws
    // NumberFormatException. Example: "0aff" gives [0x0a, -1], since 255.toByte() is -1.
    return if (length % 2 == 0) chunked(2).map { it.toInt(16).toByte() }
        .toByteArray() else error("Must have an even length")
}

fun String.base64ToBytes(): ByteArray {
    // The basic decoder throws IllegalArgumentException on characters outside the Base64 alphabet.
    return Base64.getDecoder().decode(this)
}

fun String.base64ToString():String{
    return  Base64.getDecoder().decode(this).toString(Charsets.UTF_8)
}

// Returns an empty array instead of failing on empty or odd-length input
fun String.hexToBytesSafe(): ByteArray{
    val len = length
    val data = ByteArray(len / 2)
    if(data.isEmpty() || len % 2 != 0) return byteArrayOf()
    var i = 0
    while (i < len) {
        // High nibble first: "a5" gives (10 shl 4) + 5 = 165, stored as byte -91.
        data[i / 2] = ((Character.digit(this[i], 16) shl 4) + Character.digit(
                this[i + 1],
                16
        )).toByte()
        i += 2
    }
    return data
}

fun encodeBase64(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)

fun decodeBase64(encodedString: String): ByteArray = encodedString.base64ToBytes()

@JvmName("hexStringToBytes")
fun hexToBytes(hex: String): ByteArray = hex.hexToBytes()

/**
 * The string helpers above under one name, for callers that write HexCodec.xxx.
 */
object HexCodec {
    @JvmStatic fun decode(hex: String): ByteArray = hex.hexToBytes()
    @JvmStatic fun base64ToBytes(encodedString: String): ByteArray = encodedString.base64ToBytes()
    @JvmStatic fun base64ToString(encodedString: String): String = encodedString.base64ToString()
    @JvmStatic fun hexToBytesSafe(hex: String): ByteArray = hex.hexToBytesSafe()
}
