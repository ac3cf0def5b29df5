/*
 * Takes a snapshot of the device's active network and its airplane-mode setting, and wraps it in a
 * NetworkDetails object. getActiveNetworkDetails reads the network, its capabilities and its link
 * properties from ConnectivityManager once, and the returned object works only from those stored
 * values. The nested implementation decides availability once, during construction, and records it
 * in an enumerated FlagSet. Its accessors hand out snapshot parts only when that state is
 * AVAILABLE.
 */
package com.tallevo.util.network

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.provider.Settings

import com.tallevo.August
import com.tallevo.util.state.FlagSet
import com.tallevo.util.state.flags.Flag

/**
 * The default argument throws if the application context is still null when the manager is
 * constructed.
 */
internal class AugustNetworkManager(
    private val mContext: Context = August.applicationContext!!
) {

    /**
     * The !! throws at construction if the system returns no ConnectivityManager.
     */
    private val mConnectivityManager: ConnectivityManager =
        mContext.getSystemService(ConnectivityManager::class.java)!!

    fun getActiveNetworkDetails(): NetworkDetails {
        val activeNetwork = mConnectivityManager.activeNetwork
        var networkCapabilities: NetworkCapabilities? = null
        var linkProperties: LinkProperties? = null
        // With no active network, the capabilities and link properties stay null, and this later
        // marks the details unavailable.
        if (activeNetwork != null) {
            networkCapabilities = mConnectivityManager.getNetworkCapabilities(activeNetwork)
            linkProperties = mConnectivityManager.getLinkProperties(activeNetwork)
        }
        return NetworkDetailsImpl(
            activeNetwork,
            networkCapabilities,
            linkProperties,
            mConnectivityManager,
            isAirplaneModeEnabled()
        )
    }

    /**
     * Any nonzero value counts as on. This getInt overload has no default, so it throws
     * Settings.SettingNotFoundException if the setting is missing.
     */
    fun isAirplaneModeEnabled(): Boolean {
        return Settings.Global.getInt(
            mContext.contentResolver,
            Settings.Global.AIRPLANE_MODE_ON
        ) != 0
    }

    private class NetworkDetailsImpl(
        private val mNetwork: Network?,
        private val mNetworkCapabilities: NetworkCapabilities?,
        private val mLinkProperties: LinkProperties?,
        private val mConnectivityManager: ConnectivityManager,
        val isAirplaneModeEnabled: Boolean
    ) : NetworkDetails {

        /**
         * Each state is compared against the set's whole stateFlags value, so the three act as
         * exclusive values rather than bits that combine.
         */
        private companion object {
            val UNCHECKED = Flag.new(0L)
            val AVAILABLE = Flag.new(1L)
            val UNAVAILABLE = Flag.create(2)
        }

        /**
         * This must be declared above the init block. That block reads isAvailable, which reads
         * this set, so placing it lower would leave it uninitialized during construction.
         */
        private val mState = FlagSet.create(enumerated = true)

        /**
         * The lazy block runs once. In the UNCHECKED case, airplane mode or any missing snapshot
         * part adds UNAVAILABLE and yields false. For example, an active network with null link
         * properties gives false. Later reads return the cached result.
         */
        override val isAvailable: Boolean by lazy {
            when (val stateFlags = mState.stateFlags) {
                UNCHECKED ->
                    if (isAirplaneModeEnabled
                        || mNetwork == null
                        || mNetworkCapabilities == null
                        || mLinkProperties == null
                    ) {
                        mState.plus(UNAVAILABLE)
                        false
                    } else {
                        mState.plus(AVAILABLE)
                        true
                    }
                UNAVAILABLE -> false
                AVAILABLE -> true
                else -> throw Error("Flag $stateFlags is not a supported enumerated value.  Please fix(isValid).")
            }
        }

        init {
            // Evaluates the availability once so the state is no longer unchecked.
            isAvailable
        }

        /**
         * Because init has already evaluated isAvailable, the state here is AVAILABLE or
         * UNAVAILABLE. In the UNAVAILABLE case, error throws IllegalStateException.
         */
        @Throws(IllegalStateException::class)
        private fun checkState() {
            when (val stateFlags = mState.stateFlags) {
                UNCHECKED ->
                    error("You must make a call to `isValid` at least once before operating on this object")
                UNAVAILABLE -> error("The network is unavailable")
                AVAILABLE -> Unit // Fine.  Do nothing.
                else -> throw Error("Flag $stateFlags is not a supported enumerated value.  Please fix(checkState).")
            }
        }

        @get:SuppressLint("ObsoleteSdkInt")
        override val canAcceptOutboundTraffic: Boolean
            get() {
                // Checked first because the capabilities accessor throws when the network is
                // unavailable, which airplane mode or a missing snapshot part forces.
                if (!isAvailable) {
                    return false
                }
                val capabilities = networkCapabilities

                // Both capabilities are required. A network that reports INTERNET but is not yet
                // VALIDATED returns false.
                return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            }

        /**
         * Once checkState passes, all three snapshot parts are known to be non-null, so the !!
         * holds. When the network is unavailable, every access throws again, because a lazy
         * initializer that throws is not cached.
         */
        override val linkProperties: LinkProperties by lazy {
            checkState()
            mLinkProperties!!
        }

        override val network: Network by lazy {
            checkState()
            mNetwork!!
        }

        override val networkCapabilities: NetworkCapabilities by lazy {
            checkState()
            mNetworkCapabilities!!
        }
    }
}
