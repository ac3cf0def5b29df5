/*
 * Checks how DeepLinkHandler reads the URI of a view intent. A reservations path with an id and a
 * unit_id query becomes a reservation-detail link, published on links. The bare reservations path
 * and the privacy-policy path each map to their own type. Any other path, or an intent without
 * data, gives no link.
 */
package app.support

import android.app.Application
import android.content.Intent
import android.net.Uri
import com.elnorel.elnorel.model.domain.ExternalLinkType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeepLinkHandlerTest {

    @Test
    fun aReservationLinkIsPublishedForTheHomeTabs() {
        DeepLinkHandler.handle(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.test/reservations/42?unit_id=7")))

        // The value is read right after handle returns, with no looper idle in between, so handle
        // is expected to set it before returning.
        val link = DeepLinkHandler.links.value!!
        assertEquals(ExternalLinkType.VIEW_RESERVATION_DETAIL, link.type)
        assertEquals("42", link.reservationId)
        assertEquals("7", link.unitId)
    }

    @Test
    fun linksToPagesAndOtherAddressesAreToldApart() {
        assertEquals(ExternalLinkType.VIEW_RESERVATION_MAIN_PAGE, DeepLinkHandler.parse(Uri.parse("https://app.test/reservations"))?.type)
        assertEquals(ExternalLinkType.VIEW_PRIVACY_POLICY, DeepLinkHandler.parse(Uri.parse("https://app.test/privacy-policy"))?.type)
        // An unknown path gives null rather than a link of some default type.
        assertNull(DeepLinkHandler.parse(Uri.parse("https://app.test/other")))
        assertFalse(DeepLinkHandler.hasLink(Intent()))
    }
}
