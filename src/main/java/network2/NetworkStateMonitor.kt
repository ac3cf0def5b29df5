package network2

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import java.util.Collections
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import logging3.AppLogger

/**
 * Monitors network connectivity state using ConnectivityManager and exposes state as StateFlow.
 *
 * The monitor tracks both WiFi and Cellular networks and provides a single source of truth
 * for network availability.
 *
 * @see StateFlow
 */
object NetworkStateMonitor {
    /**
     * Singleton state shared across the process. Another startMonitoring replaces the listener and
     * manager.
     */
    private var connectivityManager: ConnectivityManager? = null
    private var onNetworkChanged: ((Boolean) -> Unit)? = null

    /** The matching networks that are up, so losing one of them leaves the others counted. */
    private val availableNetworks = Collections.synchronizedSet(HashSet<Network>())

    /**
     * Private mutable connectivity state.
     */
    private val _connectivityState = MutableStateFlow(false)

    /**
     * Public immutable StateFlow that UI/services observe.
     * 
     * Emits:
     * - `true` when a network (WiFi or Cellular) becomes available
     * - `false` when no network connection is available
     * 
     * This is a StateFlow that has a current value and replays it to new collectors.
     */
    val connectedFlow: StateFlow<Boolean> = _connectivityState.asStateFlow()

    /**
     * Starts monitoring network connectivity state.
     *
     * Registers a NetworkCallback and continuously listens for network availability changes.
     * The onNetworkChanged callback is called when the network state changes.
     *
     * @param context Application context used to access ConnectivityManager.
     * @param onNetworkChanged Callback invoked when network state changes.
     */
    fun startMonitoring(context: Context, onNetworkChanged: ((Boolean) -> Unit)?) {
        // Set before registering, so callbacks fired during registration reach the new listener.
        this.onNetworkChanged = onNetworkChanged
        connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Multiple transport types match a network using any of them, so Wi-Fi or cellular
        // qualifies.
        val networkRequest = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build()

        connectivityManager?.registerNetworkCallback(networkRequest, networkCallback)

        // Get initial connectivity state
        _connectivityState.value = isNetworkConnected()
        // Invoked once with the initial value even if it equals the previous state.
        this.onNetworkChanged?.invoke(_connectivityState.value)
    }

    /**
     * Stops monitoring network connectivity.
     *
     * Unregisters the NetworkCallback and stops all network monitoring.
     */
    fun stopMonitoring() {
        // Unregistering a callback that is not registered throws IllegalArgumentException. Calling
        // stop before start, or twice, is logged instead of crashing.
        try {
            connectivityManager?.unregisterNetworkCallback(networkCallback)
        } catch (e: IllegalArgumentException) {
            AppLogger.getCoreLogger()
                .logErrorMessage(TAG, "Network callback not registered or already unregistered", e)
        }
        onNetworkChanged = null
        connectivityManager = null
        availableNetworks.clear()
    }

    /**
     * Network callback that tracks both WiFi and Cellular networks.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // Fires for each matching network, so the listener can receive repeated true values.
        override fun onAvailable(network: Network) {
            AppLogger.getCoreLogger().logDebug(TAG, "Network available")
            availableNetworks.add(network)
            _connectivityState.value = true
            onNetworkChanged?.invoke(true)
        }

        override fun onLost(network: Network) {
            AppLogger.getCoreLogger().logDebug(TAG, "Network lost")

            availableNetworks.remove(network)
            val connected = availableNetworks.isNotEmpty()
            _connectivityState.value = connected
            onNetworkChanged?.invoke(connected)
        }
    }

    /**
     * Returns false when monitoring has not started, or when there is no active network or no
     * capabilities. It checks only the active network's INTERNET capability, whatever its
     * transport.
     */
    private fun isNetworkConnected(): Boolean {
        val cm = connectivityManager ?: return false
        val activeNetwork = cm.activeNetwork ?: return false
        val networkCapabilities = cm.getNetworkCapabilities(activeNetwork) ?: return false

        val isConnected =
            networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        AppLogger.getCoreLogger().logDebug(TAG, "isNetworkConnected: $isConnected")
        return isConnected
    }

    private const val TAG = "NetworkStateMonitor"
}
