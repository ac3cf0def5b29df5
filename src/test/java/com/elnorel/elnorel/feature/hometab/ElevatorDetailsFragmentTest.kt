/*
 * Checks that the home tab's elevator sheet, shown as a DialogFragment, still shows the same
 * elevator after its activity is recreated. It shows the sheet from newInstance under a tag,
 * recreates the host, and then searches the restored dialog's window for the elevator's name.
 */
package com.elnorel.elnorel.feature.hometab

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.elnorel.elnorel.model.domain.BmxElevator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The home tab's sheet for an elevator. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ElevatorDetailsFragmentTest {

    @Test
    fun rebuiltAfterATurnTheSheetShowsTheSameElevator() {
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val elevator = BmxElevator("elevator42", "Tower B Lift", delayAfterUnlock = 5, accessPointName = "Lobby")
        ElevatorDetailsFragment.newInstance(elevator).show(screen.get().supportFragmentManager, "elevator_detail_overlay")
        // Two seconds of looper time let the show transaction and any opening animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        screen.recreate()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // Found by tag in the rebuilt activity's fragment manager.
        val sheet = screen.get().supportFragmentManager.findFragmentByTag("elevator_detail_overlay") as DialogFragment
        val shown = ArrayList<View>().also {
            // The sheet's views live in the dialog's own window, not the activity's, so the search
            // starts at the dialog's decor view.
            sheet.requireDialog().window!!.decorView.findViewsWithText(it, "Tower B Lift", View.FIND_VIEWS_WITH_TEXT)
        }
        // Exactly one match: a sheet that lost its elevator would give none.
        assertEquals(1, shown.size)
    }
}
