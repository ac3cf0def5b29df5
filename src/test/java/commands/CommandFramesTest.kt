/*
 * Checks the byte layout of command frames built from Base64 signatures and page chunks, and the
 * mapping from advertised product ids to lock models. Each frame reads as the command code, then
 * the length of the rest, then the payload.
 */
package commands

import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import protocol.CommandCode
import schedule2.PageChunk
import java.util.Base64

class CommandFramesTest {

    @Test
    fun encodeCardFrameCarriesTheSignatureInA64ByteBuffer() {
        val signature = ByteArray(64) { it.toByte() }
        val frame = EncodeCardRequest(Base64.getEncoder().encodeToString(signature)).encode()
        assertEquals(CommandCode.EncodeCard.code, frame[0])
        // The frame is 67 bytes in all. After the two header bytes come 15 and the 64 signature
        // bytes, so the length is 65.
        assertEquals(65, frame[1].toInt())
        assertEquals(15, frame[2].toInt())
        assertArrayEquals(signature, frame.copyOfRange(3, frame.size))
    }

    @Test
    fun shortSignaturesArePaddedWithZeros() {
        val frame = WriteAccessCodeRequest(3, Base64.getEncoder().encodeToString(byteArrayOf(9, 9))).encode()
        assertEquals(CommandCode.WriteAccessCodePage.code, frame[0])
        assertEquals(66, frame.size - 2)
        // The two-byte signature is zero-filled to 64 bytes after 15 and the index 3, giving a
        // length of 66.
        assertArrayEquals(byteArrayOf(0x0f, 3, 9, 9, 0), frame.copyOfRange(2, 7))
    }

    @Test
    fun accessCodePageChunksCarryTheirPageAndOffset() {
        val frame = WriteAccessCodePageRequest(PageChunk(2, 0x1234, byteArrayOf(7))).encode()
        // After the length 5 come 0 and 2 for page 2, then the offset 0x1234 low byte first, then
        // the data byte.
        assertArrayEquals(byteArrayOf(CommandCode.WriteAccessCodePage.code, 5, 0, 2, 0x34, 0x12, 7), frame)
    }

    @Test
    fun advertisedProductIdsMapToLockModels() {
        assertEquals(LockModels.UNITE, LockSpec.FINDER.fromCode(LockModels.UNITE.productId))
        assertEquals(LockModels.UNSUPPORTED, LockSpec.FINDER.fromCode(0x55))
        assertTrue(LockSpec.LockConnectivityChecks.hasWifi(LockModels.HALO_KEYPAD))
    }
}
