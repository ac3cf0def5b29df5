/*
 * Checks that UnlockStatusValidator passes a JSON object whose status is the lowercase string
 * accepted and takes its tenantId. It also checks that null, blank, malformed, non-object,
 * status-less, non-string, differently cased and other statuses are denied.
 */
package app.intercom.ble

import android.app.Application
import com.elnorel.elnorel.core.ble.intercom.IntercomBleUnlockDeniedException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rensatro.unlock.IntercomUnlockResult

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UnlockStatusValidatorTest {

    private fun validate(json: String?) =
        UnlockStatusValidator.validateUnlockResult(IntercomUnlockResult(statusRawJson = json, statusField = null))

    @Test
    fun acceptedStatusPassesWithItsTenant() {
        val result = validate("""{"status":"accepted","tenantId":"t-7","extra":1}""")
        assertEquals("accepted", result.statusField)
        assertEquals("t-7", result.tenantIdFromPayload)
        // An empty tenantId reads as no tenant.
        assertNull(validate("""{"status":"accepted","tenantId":""}""").tenantIdFromPayload)
    }

    @Test
    fun everythingElseIsDenied() {
        for (json in listOf(null, " ", "{status:accepted}", "[]", "{}", """{"status":true}""", """{"status":"Accepted"}""", """{"status":"denied"}""")) {
            try {
                validate(json)
                // fail throws AssertionError, which this catch does not take, so an accepted input
                // fails the test; a denial must carry the exact input text.
                fail("$json was accepted")
            } catch (e: IntercomBleUnlockDeniedException) {
                assertEquals(json, e.rawStatusJson)
            }
        }
    }
}
