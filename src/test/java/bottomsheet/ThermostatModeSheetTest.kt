/*
 * Composes the thermostat mode sheet and then the fan mode sheet, and taps their rows by label.
 * Each sheet should report a choice through its callback only when it differs from the current
 * mode.
 */
package bottomsheet

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.elnorel.elnorel.model.domain.ThermostatFanMode
import com.elnorel.elnorel.model.domain.ThermostatMode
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
class ThermostatModeSheetTest {

    private fun activity() = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    @Test
    fun theModeSheetListsTheModesAndReportsOnlyAChange() {
        val chosen = mutableListOf<ThermostatMode>()
        val activity = activity()
        activity.setContent {
            // The current mode is HEAT and the modes offered are HEAT, COOL and AUTO. The labels
            // checked below come from these.
            showModeSelectionContent(ThermostatMode.HEAT, { chosen += it }, {}, listOf(ThermostatMode.HEAT, ThermostatMode.COOL, ThermostatMode.AUTO))
        }
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(ComposeNodes.texts(activity).containsAll(listOf("Choose mode", "Heat", "Cool", "Auto")))
        // Tapping the already chosen Heat row must not call back.
        ComposeNodes.click(activity, "Heat")
        ComposeNodes.click(activity, "Cool")
        // Two taps, one entry: only the change to COOL is recorded.
        assertEquals(listOf(ThermostatMode.COOL), chosen)
    }

    @Test
    fun theFanSheetReportsAnotherFanMode() {
        val chosen = mutableListOf<ThermostatFanMode>()
        val activity = activity()
        activity.setContent {
            ThermostatFanModeSheet.fanModeOptionsContent(ThermostatFanMode.AUTO, { chosen += it }, {})
        }
        shadowOf(Looper.getMainLooper()).idle()

        // Fan auto is the current fan mode, so this tap reports nothing; the Circulate tap that
        // follows is reported.
        ComposeNodes.click(activity, "Fan auto")
        ComposeNodes.click(activity, "Circulate")
        assertEquals(listOf(ThermostatFanMode.CIRCULATE), chosen)
    }
}
