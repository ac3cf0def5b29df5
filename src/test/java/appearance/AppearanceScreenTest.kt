/*
 * Composes AppearanceScreen with night mode off. It checks that the title and row labels are
 * shown, and that tapping a row reports that row's AppCompatDelegate night mode through
 * onColorMode, in tap order.
 */
package appearance

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatDelegate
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
class AppearanceScreenTest {

    @Test
    fun eachRowReportsItsNightMode() {
        val modes = mutableListOf<Int>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { AppearanceScreen(AppearanceState(AppCompatDelegate.MODE_NIGHT_NO), onColorMode = { modes += it }) }
        // Idles the main looper so the first composition has run before the texts are read or the
        // rows tapped.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(ComposeNodes.texts(activity).containsAll(listOf("Appearance", "App theme", "System default", "Light", "Dark")))
        ComposeNodes.click(activity, "Dark")
        ComposeNodes.click(activity, "System default")
        // Light, the current mode, is never tapped, so only the two tapped modes are recorded.
        assertEquals(listOf(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM), modes)
    }
}
