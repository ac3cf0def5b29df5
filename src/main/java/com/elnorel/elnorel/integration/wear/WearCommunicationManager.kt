package com.elnorel.elnorel.integration.wear

import android.content.Context
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.NodeClient
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import kotlinx.coroutines.tasks.await
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import logging3.AppLogger
import analytics.events.ErrorUtils
import analytics.events.isGmsSupported
import analytics.events.isGooglePlayAvailable
import analytics.events.hasCompanionPackage
import wear.data.WearAccessPointList

/**
 * Handles Wear OS communication including data transfer and availability checks.
 *
 * Provides functionality to:
 * - Send access points to Wear devices
 * - Check Wear OS communication availability
 * - Manage Wearable API interactions
 */
class WearCommunicationManager(private val context: Context) {
    /**
     * Lazy, so the client is only built on first use; the GMS checks below return before either
     * client is touched on devices without GMS.
     */
    private val dataClient: DataClient by lazy { Wearable.getDataClient(context) }
    private val nodeClient: NodeClient by lazy { Wearable.getNodeClient(context) }

    private val json = Json {
        ignoreUnknownKeys = true
    }

    private val logger = AppLogger.coreLogger

    /**
     * Fetches a list of currently connected Wear OS nodes (devices).
     *
     * @return A list of connected Node objects, or an empty list if GMS is not supported or the request fails.
     */
    suspend fun getConnectedNodes(): List<Node> {
        if (!context.isGmsSupported()) {
            return emptyList()
        }

        // Any failure (no API, no connection) becomes an empty list, so callers cannot tell a
        // failure from having no watch.
        return try {
            nodeClient.connectedNodes.await()
        } catch (e: Exception) {
            logger.logErrorMessage("WearManager", "Error getting connected nodes", e)
            emptyList()
        }
    }

    /**
     * Checks whether Wear OS communication is available and logs the result.
     *
     * Reports an error when the Wear OS China companion app is present with null signatures,
     * and logs a warning when Google Play Services is unavailable.
     */
    fun checkAvailability() {
        // This check runs first, so the China companion case is reported even when Play Services
        // is also missing. Only this case goes to ErrorUtils; the Play Services case is only
        // logged.
        if (!context.hasCompanionPackage()) {
            logger.logWarningMessage("WearManager", "Wearable API disabled: China companion app present with null signatures")
            ErrorUtils.reportError(
                IllegalStateException("Wearable API disabled: Wear OS China companion present with null signatures"),
                "WearManager"
            )
            return
        }

        if (!context.isGooglePlayAvailable()) {
            logger.logWarningMessage("WearManager", "Wearable API disabled: Google Play Services unavailable")
            return
        }

        logger.logDebug("WearManager", "Wear communication available")
    }

    /**
     * Sends access points to connected Wear devices via DataItem.
     *
     * The access points are serialized to JSON and sent through the Wearable DataClient.
     * The operation is skipped when GMS is not supported; errors are logged and reported.
     *
     * @param accessPointList The list of access points to send to Wear devices
     */
    suspend fun sendAccessPointsToWatch(accessPointList: WearAccessPointList) {
        if (!context.isGmsSupported()) {
            return
        }

        // Errors are logged and reported here, never rethrown, so callers cannot see that a send
        // failed.
        try {
            val jsonString = json.encodeToString(accessPointList)

            // The path and key are what the DataItem is read back by; renaming either stops any
            // reader from finding the data.
            val putDataMapRequest = PutDataMapRequest.create("/access_points_data")
            putDataMapRequest.dataMap.putString("access_points_json", jsonString)
            // The timestamp differs on each call, so the item always changes and a change event
            // fires even when the list is identical.
            putDataMapRequest.dataMap.putLong("timestamp", System.currentTimeMillis())

            // setUrgent asks for immediate delivery instead of the default delayed sync. await
            // throws on failure, which the catch below handles.
            dataClient.putDataItem(putDataMapRequest.asPutDataRequest().setUrgent()).await()

            logger.logDebug("WearManager", "✅ Sent ${accessPointList.accessPoints.size} access points to watch")

        } catch (e: Exception) {
            logger.logErrorMessage("WearManager", "❌ Error sending access points to watch", e)
            ErrorUtils.reportError(e, "WearManager")
        }
    }

    companion object

}
