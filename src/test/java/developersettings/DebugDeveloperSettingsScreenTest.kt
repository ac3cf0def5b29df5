/*
 * Renders DebugDeveloperSettingsScreen in a Robolectric ComponentActivity with callbacks that
 * append a tag to a list, clicks two entries found by their string-resource labels, and checks the
 * order in which the callbacks fired. The back callback is wired but never clicked, so a "back"
 * entry in the list would mean a click reached the wrong handler.
 */
package developersettings

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.ComposeNodes
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DebugDeveloperSettingsScreenTest {

    @Test
    fun opensTheConsentAndFeatureFlagPanels() {
        val opened = mutableListOf<String>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            DebugDeveloperSettingsScreen(
                onFeatureFlagsClick = { opened += "flags" },
                onConsentClick = { opened += "consent" },
                onNavigateBack = { opened += "back" },
            )
        }
        // Idling the main Looper lets Compose finish its first composition before ComposeNodes
        // looks for the labelled nodes.
        shadowOf(Looper.getMainLooper()).idle()

        ComposeNodes.click(activity, activity.getString(R.string.developer_settings_consent))
        ComposeNodes.click(activity, activity.getString(R.string.developer_settings_feature_flags))

        // The order matters: consent was clicked first, so it must be first in the list.
        assertEquals(listOf("consent", "flags"), opened)
    }
}
