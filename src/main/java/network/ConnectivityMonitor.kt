/*
 * Tracks whether any network offers internet access. A callback registered at construction fires
 * when a network appears or is lost, rescans every known network, and passes the combined result
 * to the supplied callback. isConnected answers the same question on demand, and shutdown
 * unregisters the callback.
 */
package network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

/**
 * General connectivity monitor
 */
internal class ConnectivityMonitor(
	private val connectivityManager: ConnectivityManager,
	private val callback: ConnectivityObserver.ConnectivityCallback,
) : ConnectivityObserver {

	/**
	 * Both events defer to updateConnectionState and pass the new state of the network that
	 * triggered them.
	 */
	private val networkCallback = object : ConnectivityManager.NetworkCallback() {
		override fun onAvailable(network: Network) {
			updateConnectionState(network, true)
		}

		override fun onLost(network: Network) {
			updateConnectionState(network, false)
		}
	}

	init {
		connectivityManager
			.registerNetworkCallback(
				NetworkRequest.Builder()
					.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
				networkCallback,
			)
	}

	private fun hasInternetCapability(network: Network): Boolean {
		connectivityManager.getNetworkCapabilities(network)?.let {
			return it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
		}
		return false
	}

	/**
	 * [allNetworks] is deprecated.
	 */
	@Suppress("DEPRECATION")
	private fun updateConnectionState(network: Network, connected: Boolean) {

		var connectivityState = false

		for (checkNetwork in connectivityManager.allNetworks) {
			// The triggering network is judged by the passed flag instead of its queried
			// capabilities, and every other network counts only if it reports internet capability;
			// for example, losing one network while another still has internet reports true.
			if ((if (checkNetwork == network) connected else hasInternetCapability(checkNetwork))) {
				connectivityState = true // At least one network is connected
				break
			}
		}
		callback.onConnectionChanged(connectivityState)
	}

	/**
	 * [allNetworks] is deprecated.
	 */
	@Suppress("DEPRECATION")
	override fun isConnected(): Boolean {
		// No network is given an override here, so each one is judged only by its current
		// capabilities.
		return connectivityManager.allNetworks.any { hasInternetCapability(it) }
	}

	override fun shutdown() {
		connectivityManager.unregisterNetworkCallback(networkCallback)
	}
}
