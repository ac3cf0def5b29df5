/*
 * Renders HomeTabShortcutsSection in a Robolectric activity and reads the Compose semantics tree
 * through ComposeNodes. It checks which shortcut tiles appear, their order, which one is disabled,
 * and that clicks reach the matching callbacks. Each callback appends a tag to a list so the order
 * of clicks can be compared.
 */
package app.hometab.shortcuts

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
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
class HomeTabShortcutsSectionTest {

    /**
     * Lists every node below n, direct children first and then each child's subtree, because a
     * tile's text sits in some descendant of the disabled node.
     */
    private fun descendants(n: SemanticsNode): List<SemanticsNode> = n.children + n.children.flatMap { descendants(it) }

    @Test
    fun theTilesShowInOrderAndTheMaintenanceTileWaitsUntilEnabled() {
        val clicked = mutableListOf<String>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            HomeTabShortcutsSection(
                showVisitorPass = false,
                showDeliveryPass = true,
                showLornenoFob = true,
                showMaintenance = true,
                state = null,
                onClickVisitorPass = { clicked += "visitor" },
                onClickDeliveryPass = { clicked += "delivery" },
                onClickLornenoFob = { clicked += "fob" },
                onClickMaintenance = { clicked += "maintenance" },
                onClickThermostat = { clicked += "thermostat" },
            )
        }
        // Runs the main looper's pending work so the composition is laid out before the tree is
        // read.
        shadowOf(Looper.getMainLooper()).idle()

        val titles = listOf("Shortcut lorneno fob", "Shortcut maintenance ai", "Delivery pass")
        assertEquals(titles, ComposeNodes.texts(activity).filter { it in titles })
        // first throws when nothing matches, so this fails the test unless a disabled node holds
        // the maintenance title, which is expected while state is null.
        ComposeNodes.all(activity).first { n ->
            n.config.contains(SemanticsProperties.Disabled) && descendants(n).any { ComposeNodes.text(it) == "Shortcut maintenance ai" }
        }
        assertTrue(ComposeNodes.all(activity).none { n ->
            n.config.contains(SemanticsProperties.Disabled) && descendants(n).any { ComposeNodes.text(it) == "Delivery pass" }
        })
        ComposeNodes.click(activity, "Delivery pass")
        ComposeNodes.click(activity, "Shortcut lorneno fob")
        assertEquals(listOf("delivery", "fob"), clicked)
    }
}
