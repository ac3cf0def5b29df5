/*
 * Checks that NetworkMonitorImpl's connection value stays true across a Wi-Fi to cellular switch.
 * The shadowed ConnectivityManager is given an internet-capable Wi-Fi network before the monitor
 * is built, so the first value is true. The test then calls the monitor's registered callback with
 * a loss and a new network before letting the main looper run.
 */
package com.elnorel.elnorel.utils.network

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkMonitorImplTest {

    /** The phone leaves Wi-Fi and is on cellular before the main thread runs again: the app stays online. */
    @Test
    fun switchingFromWifiToCellularStaysConnected() {
        val app = RuntimeEnvironment.getApplication()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Set before the monitor is constructed, so its initial read already sees an
        // internet-capable active network.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        val monitor = NetworkMonitorImpl(app)
        assertEquals(true, monitor.getConnectionFlow().value)

        // single() also asserts that the monitor registered exactly one network callback.
        val callback = shadowOf(connectivity).networkCallbacks.single()
        callback.onLost(connectivity.activeNetwork!!)
        // ShadowNetwork.newInstance(200) is a different network from the lost one, and both
        // callbacks arrive before any main-thread work runs.
        callback.onAvailable(ShadowNetwork.newInstance(200))
        // Runs whatever the callbacks posted to the main thread; the value read after it must
        // still be true.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, monitor.getConnectionFlow().value)
    }
}
