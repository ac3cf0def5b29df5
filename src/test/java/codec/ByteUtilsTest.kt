/*
 * Checks the byte helpers and the hex codec: little-endian packing of ints and shorts, unsigned
 * byte reads, hex and Base64 text, and how the lenient and strict hex decoders treat odd-length
 * input.
 */
package codec

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ByteUtilsTest {

    @Test
    fun intsRoundTripLittleEndian() {
        val packed = 0x30628F43
        val bytes = ByteUtils.intToBytes(packed)
        // Lowest byte first: 0x30628F43 becomes 43 8F 62 30.
        assertArrayEquals(byteArrayOf(0x43, 0x8F.toByte(), 0x62, 0x30), bytes)
        // bytesToInt takes its four bytes in that same low-to-high order.
        assertEquals(packed, ByteUtils.bytesToInt(bytes[0], bytes[1], bytes[2], bytes[3]))
        assertEquals(packed, ByteUtils.bytesToIntLE(bytes))
    }

    @Test
    fun unsignedReadsDoNotSignExtend() {
        assertEquals(255, ByteUtils.toUnsignedInt(0xFF.toByte()))
        assertEquals(0x1234, ByteUtils.unsignedShortLE(0x34, 0x12))
        // The bytes FF then 80 read as 0x80FF. Its top bit is set, so the resulting short is
        // negative.
        assertEquals(0x80FF.toShort(), ByteUtils.bytesToShort(byteArrayOf(0xFF.toByte(), 0x80.toByte())))
    }

    @Test
    fun hexAndBase64Texts() {
        val bytes = byteArrayOf(0x0A, 0xFF.toByte())
        assertEquals("0aff", ByteUtils.toHexString(bytes))
        assertEquals("0a,ff", ByteUtils.toHexCsv(bytes))
        assertArrayEquals(bytes, HexCodec.decode("0aff"))
        assertArrayEquals(bytes, HexCodec.base64ToBytes(ByteUtils.toBase64(bytes)))
        assertTrue(ByteUtils.endsWith(byteArrayOf(1, 2, 3), byteArrayOf(2, 3)))
    }

    @Test
    fun safeHexDecodingGivesEmptyOnOddLength() {
        // hexToBytesSafe gives an empty array for odd-length text, while decode throws
        // IllegalStateException for the same input.
        assertEquals(0, HexCodec.hexToBytesSafe("abc").size)
        assertArrayEquals(byteArrayOf(0xAB.toByte()), HexCodec.hexToBytesSafe("ab"))
    }

    @Test(expected = IllegalStateException::class)
    fun strictHexDecodingRejectsOddLength() {
        HexCodec.decode("abc")
    }
}
