/*
 * Process-wide entry point to the SDK: a lazily created singleton that wraps one DeviceSdk built
 * by initialize. Every getter and the synchronizationService property go through requireSession,
 * so each must be called after initialize or it throws NullPointerException. A second initialize
 * call is logged and ignored, which keeps the first context and configuration.
 */
package app.sdk

import android.content.Context
import app.coroutines.DeviceSdk
import app.handshake.LockFactory as MutualAuthHandler
import deviceprovider.DeviceProvider as KeyStore
import app.rfid2.RfidCardFlows
import app.state.SmartDeviceKitConfiguration
import com.assaabloy.smartdevicekit.shared.services.synchronization.SynchronizationService
import logging.Logger2
import scanner.ScannerConnectivity as Connectivity

class SmartDeviceKit private constructor() {

    /**
     * Null until initialize runs, and never reset afterwards.
     */
    private var session: DeviceSdk? = null

    /**
     * Read from the session on every access rather than cached.
     */
    private val settings: SmartDeviceKitConfiguration
        get() = requireSession().configuration

    /**
     * Throws if [initialize] has not been called yet.
     */
    private fun requireSession(): DeviceSdk = session!!

    fun getClientId(): String {
        return settings.clientId
    }

    fun getLockRepository(): MutualAuthHandler {
        return requireSession().mutualAuthHandler.value
    }

    fun getCredentialStore(): KeyStore {
        return requireSession().provider
    }

    fun getSessionState(): RfidCardFlows {
        return requireSession().rfidHandler.value
    }

    fun getNetwork(): Connectivity {
        return requireSession().connectivity
    }

    val synchronizationService: SynchronizationService
        get() = requireSession().synchronizingService

    fun initialize(context: Context, configuration: SmartDeviceKitConfiguration) {
        if (session == null) {
            session = DeviceSdk(
                context = context,
                configuration = configuration
            )
        } else {
            Logger2.log("Cannot initialize SmartDeviceKit twice")
        }
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first access still creates a single
         * instance.
         */
        private val lazyInstance = lazy { SmartDeviceKit() }

        val instance: SmartDeviceKit by lazyInstance
    }

}
