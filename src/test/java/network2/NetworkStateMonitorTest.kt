/*
 * Tests NetworkStateMonitor, a shared object started with a context and a callback. It registers
 * one ConnectivityManager callback, which the test takes from Robolectric's shadow and drives by
 * hand. With two networks available, losing one must leave connectedFlow true and the last
 * reported value true. stopMonitoring runs after each test so the registration does not carry over
 * into the next one.
 */
package network2

import android.app.Application
import android.net.ConnectivityManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkStateMonitorTest {

    @After
    fun stop() = NetworkStateMonitor.stopMonitoring()

    @Test
    fun losingWifiWhileCellularStaysUpLeavesTheAppConnected() {
        val context = RuntimeEnvironment.getApplication()
        val seen = mutableListOf<Boolean>()
        NetworkStateMonitor.startMonitoring(context) { seen.add(it) }
        // single() fails if startMonitoring registered no callback or more than one.
        val callback = shadowOf(context.getSystemService(ConnectivityManager::class.java)).networkCallbacks.single()
        // The numbers only tell the networks apart; neither has a transport set, so the monitor
        // sees two networks rather than Wi-Fi and cellular.
        val wifi = ShadowNetwork.newInstance(1)
        callback.onAvailable(wifi)
        callback.onAvailable(ShadowNetwork.newInstance(2))

        callback.onLost(wifi)

        assertTrue(NetworkStateMonitor.connectedFlow.value)
        assertEquals(true, seen.last())
    }
}
