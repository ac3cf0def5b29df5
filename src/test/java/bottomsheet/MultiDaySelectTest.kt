/*
 * Composes the multi-day picker with Monday already chosen and Tuesday as the other starting list.
 * It toggles days by their labels and checks what Save passes to the save callback.
 */
package bottomsheet

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.elnorel.elnorel.model.domain.DayOfTheWeek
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
class MultiDaySelectTest {

    @Test
    fun savingGivesTheToggledDaysButNeverTheDisabledOnes() {
        val saved = mutableListOf<List<DayOfTheWeek>>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            MultiDaySelectContent(listOf(DayOfTheWeek.MONDAY), listOf(DayOfTheWeek.TUESDAY), { saved += it }, {}, null)
        }
        // Each tap is followed by an idle, so the selection change recomposes before the next tap
        // is looked up.
        val idle = { shadowOf(Looper.getMainLooper()).idle() }
        idle()
        // Labels come from each day's string resource, so the taps follow the resource text rather
        // than fixed words.
        fun label(day: DayOfTheWeek) = activity.getString(day.value)

        ComposeNodes.click(activity, label(DayOfTheWeek.WEDNESDAY))
        idle()
        ComposeNodes.click(activity, label(DayOfTheWeek.MONDAY))
        idle()
        ComposeNodes.click(activity, label(DayOfTheWeek.FRIDAY))
        idle()
        ComposeNodes.click(activity, "Save")

        // Monday started selected and was tapped off, leaving Wednesday and Friday. Save was
        // called once.
        assertEquals(listOf(listOf(DayOfTheWeek.WEDNESDAY, DayOfTheWeek.FRIDAY)), saved)
    }
}
