/*
 * Tests that LockDetailsViewModel turns a BmxSmartLock into its view state: the name and battery
 * level are copied and loading is off, while a null battery level becomes -1. stateOf idles the
 * main Looper after construction, so any work the view model posts there has run before the state
 * is read.
 */
package lorneno.lockdetails

import android.app.Application
import android.os.Looper
import com.elnorel.elnorel.model.domain.BmxSmartLock
import com.elnorel.elnorel.model.domain.DeviceBrand
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LockDetailsViewModelTest {

    /**
     * Only the battery level varies; the other fields are fixed values the tests do not check.
     */
    private fun lock(battery: Int?) = BmxSmartLock(
        id = "lock-1", name = "Front door", brand = DeviceBrand.LORNENO, batteryLevel = battery,
        inSync = true, online = true, wifiEnabled = false, inSyncAt = "", outOfSyncAt = "",
        accessLogSyncedAt = "", legacyDeviceId = null,
    )

    private fun stateOf(battery: Int?): LornenoLockDetailsViewState {
        val viewModel = LockDetailsViewModel(lock(battery))
        shadowOf(Looper.getMainLooper()).idle()
        return viewModel.stateReducer.value
    }

    @Test
    fun theStateShowsTheLocksNameAndBattery() {
        val state = stateOf(73)
        assertEquals("Front door", state.lockName)
        assertEquals(73, state.batteryLevel)
        assertEquals(false, state.isLoading)
    }

    @Test
    fun anUnknownBatteryLevelIsMinusOne() {
        assertEquals(-1, stateOf(null).batteryLevel)
    }
}
