package com.sollavia.sdk.infrastructure.network

import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Reads the availability from the active network's capabilities: a network counts only when it
 * reports internet access.
 */
class NetworkServiceImpl(private val connectivityManager: ConnectivityManager) : NetworkService {

    override fun isNetworkAvailable(): Boolean {
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
