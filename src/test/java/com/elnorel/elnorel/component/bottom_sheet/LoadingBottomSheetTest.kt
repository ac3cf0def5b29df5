/*
 * Opens LoadingBottomSheet on a bare FragmentActivity and reads the texts its dialogs show through
 * ComposeNodes. The main looper is run by hand so that each step is drawn before it is checked.
 * The steps go in order: show the sheet, replace its text, press back, dismiss it, and finally
 * tear the activity down.
 */
package com.elnorel.elnorel.component.bottom_sheet

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.elnorel.elnorel.ui.ComposeNodes
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The loading sheet of the home tab and the fob programming screen: it shows the caller's step, and back does not close it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoadingBottomSheetTest {

    /**
     * Gathers the text of every Compose node in each dialog that is still showing, dropping nodes
     * that have no text.
     */
    private fun shownTexts(): List<String> =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { d -> ComposeNodes.all(d.window!!.decorView).mapNotNull { ComposeNodes.text(it) } }

    @Test
    fun showsTheCallersStepsAndOnlyTheCallerClosesIt() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fm = controller.get().supportFragmentManager
        val looper = shadowOf(Looper.getMainLooper())
        // as the home tab shows it, then the fob screen's next step updates the open sheet
        LoadingBottomSheet.create("Unlocking", "Hold the phone near the door").show(fm, "BmxLoadingBottomSheet")
        // Running the looper lets the dialog open and its Compose content draw before the texts
        // are read.
        looper.idleFor(Duration.ofSeconds(2))
        assertTrue(shownTexts().contains("Hold the phone near the door"))
        // Finds the open sheet by the tag passed to show, the same way a later step reaches it.
        val sheet = fm.findFragmentByTag("BmxLoadingBottomSheet") as LoadingBottomSheet
        sheet.setTitleAndMessage("Programming", "Tap the lock")
        looper.idleFor(Duration.ofSeconds(1))
        assertTrue(shownTexts().containsAll(listOf("Programming", "Tap the lock")))

        // Back goes to every shown dialog, including the sheet's own, and the sheet must still be
        // added afterwards.
        ShadowDialog.getShownDialogs().forEach { it.onBackPressed() }
        looper.idleFor(Duration.ofSeconds(1))
        assertTrue(sheet.isAdded)

        sheet.dismiss()
        looper.idleFor(Duration.ofSeconds(1))
        assertFalse(sheet.isAdded)
        // Destroys the activity and runs the looper so that the teardown finishes inside the test.
        controller.pause().stop().destroy()
        looper.idleFor(Duration.ofSeconds(1))
    }
}
