/*
 * Checks that the home tab's smart lock sheet, built by create with a BmxSmartLock, still shows
 * that lock's name after its host activity is recreated. The sheet is shown as a DialogFragment
 * under a tag. After recreate, the test finds it again and searches the dialog's window for the
 * lock's name.
 */
package com.elnorel.elnorel.feature.hometab

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.elnorel.elnorel.model.domain.BmxSmartLock
import com.elnorel.elnorel.model.domain.DeviceBrand
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The home tab's sheet for a smart lock of another brand. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SmartLockOverlayFragmentTest {

    @Test
    fun rebuiltAfterATurnTheSheetShowsTheSameLock() {
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // The lock is of DeviceBrand.UNKNOWN.
        val lock = BmxSmartLock("smart-lock-9", "Garage Door", DeviceBrand.UNKNOWN, null, inSync = true, online = true,
            wifiEnabled = false, inSyncAt = "", outOfSyncAt = "", accessLogSyncedAt = "", legacyDeviceId = null)
        // After recreate, the framework restores the sheet without calling create, so the lock has
        // to come back from the fragment's saved state.
        SmartLockOverlayFragment.create(lock).show(screen.get().supportFragmentManager, "SmartLockOverlayFragment")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        screen.recreate()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // Found by tag in the rebuilt activity's fragment manager.
        val sheet = screen.get().supportFragmentManager.findFragmentByTag("SmartLockOverlayFragment") as DialogFragment
        val shown = ArrayList<View>().also {
            // The search starts at the dialog's decor view, because the sheet's views are not in
            // the activity's window.
            sheet.requireDialog().window!!.decorView.findViewsWithText(it, "Garage Door", View.FIND_VIEWS_WITH_TEXT)
        }
        // One view carrying the lock's name, and no more.
        assertEquals(1, shown.size)
    }
}
