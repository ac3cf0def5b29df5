/*
 * Sets up the cloud client and smart-device kit for one signed-in user, then reports readiness
 * through an optional listener. configureWrapperUniteKit builds a CloudApiClient and repository
 * and fetches the site time and the user's info at the same time. It then initializes the shared
 * kit with that user and time, creates the UseCaseRegistry session and starts a Bluetooth scan.
 * The session field serves both as the "already configured" marker and as the value requireSession
 * returns, so requireSession is only usable after configuration succeeds. The listener must be set
 * beforehand to hear the result.
 */
package com.assaabloy.partner_sdk.external

import android.content.Context
import partner.ApiInitListener as AccountEvent
import app.partner.ApiConfig
import app.partner.UseCaseRegistry
import cloud.CloudApiClient
import com.assaabloy.partner_sdk.internal.network.implementation.CloudRepositoryImpl
import com.assaabloy.smartdevicekit.preset.mf.TimeProvider
import com.assaabloy.smartdevicekit.preset.mf.UniteSmartDeviceKit
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import logging.Logger2
import retrofit2.HttpException

/**
 * Wrapper class for initializing and managing the UniteSmartDeviceKit,
 * including network configuration and session setup.
 */
class WrapperUniteKit() {

    /**
     * Set only at the end of a successful configuration; until then it stays null.
     */
    private var session: UseCaseRegistry? = null
    private var sdk: UniteSmartDeviceKit? = null
    /**
     * Replaced by each setReadyCallback call; while it is null, readiness changes are only logged.
     */
    private var readyCallback: AccountEvent? = null
    private var initialized = false

    /**
     * Notifies external listeners whether the SDK is ready.
     */
    private fun notifySdkReady(isReady: Boolean) {
        Logger2.error("notifySdkReady | isReady: $isReady")
        readyCallback?.onSdkReady(isReady)
    }

    suspend fun configureWrapperUniteKit(
        context: Context,
        data: ApiConfig,
    ) = coroutineScope {
        Logger2.error("configureWrapperUniteKit")

        // A repeat call after success makes no network requests and only re-reports readiness as
        // true.
        if (session != null) {
            Logger2.error("Wrapper Unite Kit already initialized")
            notifySdkReady(true)
            return@coroutineScope
        }

        val baseUrl = data.endpointURL
        val cloudApiClient = CloudApiClient(
            baseUrl = baseUrl,
            apiKey = { data.apiKey },
            authToken = { data.authToken },
            retryCount = data.maxRetries,
            retryDelay = data.retryDelayMillis,
            timeoutSeconds = data.pollIntervalMillis,
            sdkVersion = "1.0.12"
        )

        val service = cloudApiClient.cloudService
        val cloudRepository = CloudRepositoryImpl(service)

        // Both requests start together on the IO dispatcher; user info is awaited first, so a
        // user-info failure never waits for the site-time result.
        val deferredTimeOnSite = async {
            withContext(Dispatchers.IO) {
                cloudRepository.getTimeOnSite(data.currentSiteId)
            }
        }

        val deferredUserInfo = async {
            withContext(Dispatchers.IO) {
                cloudRepository.getMyInfo()
            }
        }

        val userInfoResult = deferredUserInfo.await()
        if (userInfoResult.isFailure) {
            val error = userInfoResult.exceptionOrNull()
            error?.let {
                Logger2.logThrowableWithMessage(it, "Error getting user info from server")
                if (error is HttpException && error.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                    data.onTokenInvalid(data.authToken)
                }
            }
            // Cancelling the scope also cancels the still-pending site-time request, and the
            // caller receives a CancellationException. The ready callback is not called on this
            // path.
            cancel("Failed to get user info", error)
            return@coroutineScope
        }
        val userId = userInfoResult.getOrThrow()

        val timeOnSiteResult = deferredTimeOnSite.await()
        if (timeOnSiteResult.isFailure) {
            val error = timeOnSiteResult.exceptionOrNull()
            error?.let {
                Logger2.logThrowableWithMessage(it, "Error getting time on site from server")
                // A 403 means the token was refused; any other HTTP status or non-HTTP error is
                // reported as a bad site id.
                if (error is HttpException) {
                    if (error.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                        data.onTokenInvalid(data.authToken)
                    } else {
                        data.onInvalidSiteId(data.currentSiteId)
                    }
                } else {
                    data.onInvalidSiteId(data.currentSiteId)
                }
            }
            cancel("Failed to get time on site", error)
            return@coroutineScope
        }
        val timeOnSite = timeOnSiteResult.getOrThrow()

        sdk = UniteSmartDeviceKit.shared

        // Only this failure, after both fetches succeed, reports readiness as false.
        if (sdk == null) {
            Logger2.debug("Failed to initialize UniteSmartDeviceKit: instance is null")
            notifySdkReady(false)
            return@coroutineScope
        }

        val networkConfig = data.networkConfiguration
        // Returns the one value fetched at setup on every read; it does not advance with elapsed
        // time.
        val timeProvider = object : TimeProvider {
            override val time: Long get() {
                Logger2.verbose("Time sync: getTime $timeOnSite")
                return timeOnSite
            }
        }

        // Retries apply only in debug mode. For example, debugMode true with timeoutMillis 3000
        // gives 2 retries 3000 ms apart. Null or false debugMode gives 0 retries and 0 delay.
        val isDebug = data.debugMode == true
        val retryEnabled = if (isDebug) 2 else 0
        val retryInterval = data.timeoutMillis?.toLong() ?: 5000L

        sdk?.initialize(
            context = context,
            networkConfiguration = networkConfig,
            timeProvider = timeProvider,
            userId = userId,
            retryTimes = retryEnabled,
            retryTimeDelayed = if (isDebug) retryInterval else 0
        )
        initialized = true

        Logger2.info("UniteSmartDeviceKit initialized with userId: $userId, retryEnabled: ${data.debugMode}, retryInterval: ${data.timeoutMillis}")

        // Assigned only after initialize, so requireSession keeps throwing until this point is
        // reached.
        session = UseCaseRegistry(sdk!!, cloudApiClient)

        // Scan failures are logged and swallowed, so readiness is still reported as true.
        try {
            Logger2.verbose("Initializing Bluetooth scanner")
            withContext(Dispatchers.IO) {
                sdk!!.startScan()
            }
            try {
                Logger2.verbose("Bluetooth scan started successfully")
            } catch (e: Exception) {
                Logger2.debug("Failed to start Bluetooth scan ${e.message}")
            }
        } catch (e: Exception) {
            Logger2.debug("Failed to start Bluetooth scan ${e.message}")
        }

        notifySdkReady(true)
    }

    fun requireSession(): UseCaseRegistry {
        // Throws NullPointerException if called before configureWrapperUniteKit has succeeded.
        return session!!
    }

    fun setReadyCallback(callback: AccountEvent) {
        this.readyCallback = callback
    }

    companion object
}
