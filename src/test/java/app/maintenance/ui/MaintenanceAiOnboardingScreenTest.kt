/*
 * Renders the maintenance AI onboarding entry composable in a Robolectric ComponentActivity. The
 * test checks that the title and subtitle text are shown, and that tapping submit calls onSubmit
 * once and never onBack.
 */
package app.maintenance.ui

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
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
class MaintenanceAiOnboardingScreenTest {

    @Test
    fun theOnboardingShowsItsTextAndSubmits() {
        val events = mutableListOf<String>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            MaintenanceAiOnboardingScreenEntry(onSubmit = { events += "submit" }, onBack = { events += "back" })
        }
        // Idling the main looper runs the pending composition before the nodes are queried.
        // Without it, the text and click lookups would find nothing.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(ComposeNodes.texts(activity).containsAll(listOf("Maintenance ai onboarding title", "Maintenance ai onboarding subtitle")))
        ComposeNodes.click(activity, "Maintenance ai onboarding submit")
        assertEquals(listOf("submit"), events)
    }
}
