/*
 * Checks how the BLE/NFC access code mapper turns the cloud's response into pages for the lock,
 * and a client's access code string into its records. Each pending page arrives as Base64 text.
 * Its content is the hex of a leading page byte and the records, followed by the signature in
 * Base64. toAccessCode must split that back into records, page number and signature, and skip a
 * page that has no room for the signature.
 */
package accesscode

import android.app.Application
import app.accesscode2.AccessCodePage
import app.accesscode2.AccessCodeResponse
import app.accesscode2.DecodedClientAccessCode
import app.accesscode2.RemoteClientAccessCode
import app.accesscode2.SupervisedAccessCodePageBundle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccessCodePagesTest {

    // Enabled, user type 1, id 258, weekly 09:30-17:45 on Mondays; enabled, id 7, any time.
    private val records = byteArrayOf(0x81.toByte(), 0, 0, 1, 2, 4, 0x78, 0x6D, 0x8A.toByte(), 0x02, 0x80.toByte(), 0, 0, 0, 7, 1)
    /**
     * Sixty-four bytes counting up from 0, so a page that uses it holds a full signature whose
     * bytes are all different.
     */
    private val signature = ByteArray(64) { it.toByte() }

    /**
     * Two lowercase hex digits per byte; Formatter prints a negative byte such as 0x81 as 81, with
     * no sign.
     */
    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }
    private fun base64(text: String) = Base64.getEncoder().encodeToString(text.toByteArray())

    @Test
    fun mapsTheCloudsPendingPagesToPagesForTheLock() {
        val page = hex(byteArrayOf(1) + records) + Base64.getEncoder().encodeToString(signature)
        // The fourth field holds the last six bytes of records, hex and then Base64 encoded. The
        // list [3] should reach the bundle unchanged as its last field.
        val response = AccessCodeResponse(listOf(base64(page)), listOf(3), "C7", base64(hex(records.copyOfRange(10, 16))))
        assertEquals(
            SupervisedAccessCodePageBundle("C7", 7, 2, listOf(AccessCodePage(records, 1, signature)), listOf(3)),
            BleNfcAccessCodeMapper.toAccessCode(response)
        )
        // The client's string is plain hex with no page byte or signature. Each record gives one
        // code that carries the client id D1 and its own id in decimal.
        assertEquals(
            listOf(DecodedClientAccessCode("D1", "258"), DecodedClientAccessCode("D1", "7")),
            BleNfcAccessCodeMapper.toRecords(RemoteClientAccessCode("D1", hex(records)))
        )
    }

    @Test
    fun aPendingPageTooShortToHoldItsSignatureIsDropped() {
        val page = hex(byteArrayOf(1) + records) + Base64.getEncoder().encodeToString(signature)
        // The first page holds only its page byte 2 and the records, with no signature. So the
        // bundle keeps just the second page, the same one as in the first test.
        val response = AccessCodeResponse(listOf(base64(hex(byteArrayOf(2) + records)), base64(page)), listOf(3), "C7", base64(hex(records.copyOfRange(10, 16))))
        assertEquals(
            SupervisedAccessCodePageBundle("C7", 7, 2, listOf(AccessCodePage(records, 1, signature)), listOf(3)),
            BleNfcAccessCodeMapper.toAccessCode(response)
        )
    }
}
