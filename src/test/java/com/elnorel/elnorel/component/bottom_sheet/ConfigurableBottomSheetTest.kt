package com.elnorel.elnorel.component.bottom_sheet

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.elnorel.elnorel.ui.ComposeNodes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The sheet that the tab, the home tab and the onboarding screens ask questions with: a button
 * closes it and tells the caller, under the caller's request key, which one was pressed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfigurableBottomSheetTest {

    @Test
    fun aButtonClosesTheSheetAndTellsTheCallerWhichOne() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val actions = mutableListOf<String?>()
        activity.supportFragmentManager.setFragmentResultListener("REPORT_ERROR_MODAL", activity) { _, result ->
            actions += result.getString(ConfigurableBottomSheet.RESULT_ACTION)
        }
        val sheet = ConfigurableBottomSheet.createWithText(
            title = "Something went wrong",
            body = "Send the details to support?",
            primaryButtonTitle = "Report",
            secondaryButtonTitle = "Not now",
            requestKey = "REPORT_ERROR_MODAL",
        )
        sheet.show(activity.supportFragmentManager, "report")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // The sheet's Compose content opens in a window of its own, the latest dialog.
        ComposeNodes.click(ShadowDialog.getLatestDialog().window!!.decorView, "Not now")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(ConfigurableBottomSheet.ACTION_SECONDARY_BUTTON), actions)
        assertFalse(sheet.isAdded)
    }
}
