/*
 * Tracks whether any Wi-Fi or cellular network with internet capability is up and publishes that
 * as a StateFlow<Boolean>. Construction registers a system network callback and seeds the state
 * from the current default network. The callbacks add or remove networks in a shared concurrent
 * set and then call updateConnectionState, which derives the flow value from whether that set is
 * non-empty. getCurrentConnectionType does not use the set and asks the system afresh on every
 * call.
 */
package com.elnorel.elnorel.utils.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging3.AppLogger
import network2.DoorLogRepository
import java.util.concurrent.ConcurrentHashMap

class NetworkMonitorImpl (private val context: Context):
    DoorLogRepository
{
    private var connectivityManager: ConnectivityManager? = null
    private var onConnectionChanged: ((Boolean) -> Unit)? = null

    private val connectionStateFlow = MutableStateFlow(false)
    private val connectionState: StateFlow<Boolean> = connectionStateFlow.asStateFlow()

    // Connected means non-empty. The set is concurrent because system callbacks and Main-thread
    // updates can use it from different threads.
    private val activeNetworks: MutableSet<Network> = ConcurrentHashMap.newKeySet()

    // SupervisorJob keeps one failed update from cancelling the scope, and Main runs state writes
    // and listener calls in order.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    companion object

    // This must stay declared above init, because initializers run in textual order and
    // registration would otherwise pass an unset callback.
    private val networkCallback = object : ConnectivityManager.NetworkCallback()
    {
        override fun onAvailable(network: Network)
        {
            AppLogger.logger.logDebug("NetworkMonitor", "Network available: $network")
            activeNetworks.add(network)
            updateConnectionState()
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities)
        {
            AppLogger.logger.logDebug("NetworkMonitor", "Network capabilities changed: $network")

            // Losing internet drops a network without waiting for onLost. The contains check skips
            // a redundant update when the network is already counted.
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
            {
                if (!activeNetworks.contains(network))
                {
                    activeNetworks.add(network)
                    updateConnectionState()
                }
            } else
            {
                activeNetworks.remove(network)
                updateConnectionState()
            }
        }

        override fun onLost(network: Network)
        {
            AppLogger.logger.logDebug("NetworkMonitor", "Network lost: $network")
            activeNetworks.remove(network)
            updateConnectionState()
        }
    }

    init
    {
        initNetworkState()
    }

    private fun initNetworkState()
    {
        connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Transports are alternatives, so a network with either Wi-Fi or cellular plus internet
        // capability matches.
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        connectivityManager?.registerNetworkCallback(request, networkCallback)

        val activeNetwork: Network? = connectivityManager?.activeNetwork
        val capabilities: NetworkCapabilities? = connectivityManager?.getNetworkCapabilities(activeNetwork)

        // Example: a default Ethernet network gives false. So does a missing network or missing
        // capabilities, through the == true check.
        val isConnected = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true &&
            (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
        // Adding the seed network lets its later onLost empty the set and flip the state to false.
        if (isConnected && activeNetwork != null)
        {
            activeNetworks.add(activeNetwork)
        }

        // Set directly, so onConnectionChanged is not called for the initial value.
        connectionStateFlow.value = isConnected
        AppLogger.logger.logDebug("NetworkMonitor", "Initialized network state: $isConnected")
    }

    private fun updateConnectionState()
    {
        // Posts to Main and acts only on a change; the listener sees the value after the flow holds it.
        scope.launch {
            // Read when the job runs, so a lost-then-available pair that arrives before the job
            // runs yields no change.
            val isConnected = activeNetworks.isNotEmpty()
            if (connectionStateFlow.value != isConnected)
            {
                AppLogger.logger.logDebug("NetworkMonitor", "Connection state changed: $isConnected")

                connectionStateFlow.value = isConnected
                onConnectionChanged?.invoke(isConnected)
            }
        }
    }

    override fun getConnectionFlow(): StateFlow<Boolean>
    {
        return connectionState
    }

    override fun getCurrentConnectionType(): ConnectionType
    {
        // Example: with Ethernet as the default network this returns OTHER while the flow stays
        // false.
        val manager = connectivityManager ?: return ConnectionType.OFFLINE
        val activeNetwork = manager.activeNetwork
        val networkCapabilities = manager.getNetworkCapabilities(activeNetwork) ?: return ConnectionType.OFFLINE

        return when
        {
            // Wi-Fi is checked first, so a network reporting both transports is WIFI.
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> ConnectionType.WIFI
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> ConnectionType.CELLULAR
            else -> ConnectionType.OTHER
        }
    }
}
