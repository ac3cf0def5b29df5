/*
 * Robolectric tests for the tab screen's bottom sheets. The first shows the lock-door sheet in a
 * FragmentActivity, clicks its don't-remind control and checks that the callback ran once and the
 * sheet left the fragment manager. The second shows five sheets and dialogs, recreates the
 * activity and expects the fragment manager to be empty afterwards, so none of them is restored in
 * the new activity.
 */
package com.elnorel.elnorel.component.bottom_sheet

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.legacy.widget.BottomListDialog
import com.elnorel.elnorel.feature.permissions.LocationPermissionFragment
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
import yale.ble.BluetoothState
import java.time.Duration

/** The tab's sheets: the lock-door reminder's "don't remind" runs the tab's action once and closes it; rebuilt after a turn, they close. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LockDoorBottomSheetTest {

    @Test
    fun dontRemindRunsTheTabsActionAndCloses() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Counts callback runs, so the test can tell one run from none or a repeat.
        var dontRemind = 0
        val sheet = LockDoorBottomSheet { dontRemind++ }
        // as TabActivity shows it
        sheet.show(activity.supportFragmentManager, "LockDoorBottomSheetTag")
        // Advances the paused main looper two seconds so the fragment commit, the sheet's content
        // and any timed posts have all run before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // The control is searched in the latest dialog's window rather than the activity's,
        // because a dialog fragment draws in a window of its own.
        ComposeNodes.click(ShadowDialog.getLatestDialog().window!!.decorView, "Bluetooth bottom sheet lock door dont remind")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertEquals(1, dontRemind)
        // isAdded being false shows that the sheet dismissed itself after running the action.
        assertFalse(sheet.isAdded)
    }

    @Test
    fun theTabsSheetsRebuiltAfterATurnClose() {
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // as TabActivity and its screens show them
        LockDoorBottomSheet {}.show(screen.get().supportFragmentManager, "LockDoorBottomSheetTag")
        BluetoothDisclaimerBottomSheet(BluetoothState.BluetoothDisabled, Runnable {}, false)
            .show(screen.get().supportFragmentManager, "BluetoothBottomSheetTag")
        LocationPermissionFragment(300) {}.show(screen.get().supportFragmentManager, "LocationPermissionFragment")
        val addChoices = listOf(BottomListDialog.ListItem(-1, R.string.obtaria) {})
        BottomListDialog(R.string.vk_root_fragment_menu_add_access_code_title, addChoices)
            .show(screen.get().supportFragmentManager, null)
        com.elnorel.elnorel.widgets.BottomListDialog(R.string.vk_root_fragment_menu_add_access_code_title,
            listOf(com.elnorel.elnorel.widgets.BottomListDialog.ListItem(-1, R.string.obtaria) {}))
            .show(screen.get().supportFragmentManager, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // recreate destroys the activity and builds a new one from its saved state, and any
        // fragment that was kept would be restored there.
        screen.recreate()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // An empty list means that no sheet came back in the new activity's fragment manager.
        assertEquals(emptyList<Any>(), screen.get().supportFragmentManager.fragments)
    }
}
