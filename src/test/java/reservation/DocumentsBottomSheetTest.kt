/*
 * Renders DocumentsBottomSheetContent in a Robolectric ComponentActivity with two policy PDFs,
 * then uses ComposeNodes to read the on-screen texts and tap one title. The click callback appends
 * to a local list, so the final assertion checks both that exactly one callback fired and that it
 * carried the tapped policy.
 */
package reservation

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.elnorel.elnorel.model.domain.BmxPolicyPdf
import com.elnorel.elnorel.ui.ComposeNodes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DocumentsBottomSheetTest {

    @Test
    fun theSheetListsThePoliciesAndHandsOnTheTappedOne() {
        val rules = BmxPolicyPdf("House Rules", "https://example.com/rules.pdf")
        val cancel = BmxPolicyPdf("Cancellation Policy", "https://example.com/cancel.pdf")
        val opened = mutableListOf<BmxPolicyPdf>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { DocumentsBottomSheetContent(listOf(rules, cancel), { opened += it }, {}) }
        // Idling the main looper lets composition run, so the nodes exist when they are read.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(ComposeNodes.texts(activity).containsAll(listOf("House Rules", "Cancellation Policy")))
        ComposeNodes.click(activity, "Cancellation Policy")
        assertEquals(listOf(cancel), opened)
    }
}
