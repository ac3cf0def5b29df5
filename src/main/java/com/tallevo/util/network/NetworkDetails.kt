package com.tallevo.util.network

import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities

/**
 * A snapshot of the active network: whether there is one, and whether it reaches the internet.
 * The network, its capabilities and link properties can only be read while it is available.
 */
internal interface NetworkDetails {
    val isAvailable: Boolean
    val canAcceptOutboundTraffic: Boolean
    val linkProperties: LinkProperties
    val network: Network
    val networkCapabilities: NetworkCapabilities
}
