/*
 * Receives messages from paired watches and serves two kinds of request: unlocking an access point
 * and sending the access point list back. Each incoming message is checked on a coroutine first.
 * Its source node must be among the currently connected nodes and must advertise the
 * "elnorel_wear_app" capability, and only then is the path dispatched. Door actions are parsed
 * from a colon-separated payload and passed to the repository's unlock call, with the outcome
 * shown as a toast. Access point requests resolve a tenant, from memory or from the id saved in
 * preferences, and hand it to WearDataSyncHelper; all work runs in one scope tied to the service's
 * lifetime.
 */
package com.elnorel.elnorel.integration.wear

import analytics.events.isGmsSupported
import analytics.events.reportError
import androidx.preference.PreferenceManager
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.data.repository.APURepository
import com.elnorel.elnorel.model.domain.BmxTenant
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import com.google.android.gms.wearable.WearableListenerService
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import logging3.AppLogger
import org.koin.android.ext.android.inject
import account.terms.CallService
import app.support.TenantHolder

class WearMessageListenerService : WearableListenerService() {
    
    /**
     * Both dependencies are injected lazily by Koin, so each lookup happens on first use inside a
     * handler rather than when the service is constructed.
     */
    private val repository: APURepository by inject()
    private val tenantRepository: CallService by inject()
    /**
     * SupervisorJob keeps one failed message handler from cancelling the others. The scope's job
     * is completed in onDestroy, which lets any unlock or sync still in flight finish.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Every log line here is tagged "WearListener" and prefixed with the target emoji, so one
     * filter finds all of this service's output.
     */
    private val logger = AppLogger.getCoreLogger()

    /**
     * Resolve the tenant to use for wear sync, in order of preference:
     *   1. The in-memory [TenantHolder].
     *   2. The tenant whose id is stored in SharedPreferences, looked up in the
     *      repository's cache and then kept in [TenantHolder].
     *
     * Returns `null` if no tenant can be resolved.
     */
    private suspend fun resolveTenantForWearSync(): BmxTenant? {
        // A tenant already held in memory wins and skips both preferences and the fetch.
        TenantHolder.getCurrentTenant()?.let { return it }

        val context = applicationContext
        val lastUsedTenantId = PreferenceManager.getDefaultSharedPreferences(context)
            .getString("last_used_tenant_id", null)

        return if (!lastUsedTenantId.isNullOrEmpty()) {
            try {
                // The flow emits over time (cache, then network under CacheAndNetwork); each
                // emission maps to the matching tenant or null, and firstOrNull stops collecting
                // at the first emission containing it. A failed result, where getOrNull gives
                // null, counts as no match, and if nothing ever matches, match ends up null.
                val match = tenantRepository.fetchTenants(FetchPolicy.CacheAndNetwork)
                    .map { result -> result.getOrNull()?.firstOrNull { it.id == lastUsedTenantId } }
                    .firstOrNull { it != null }
                if (match != null) {
                    // Storing the match lets the next request return at the in-memory step.
                    TenantHolder.setTenant(match)
                    match
                } else {
                    logger.logWarningMessage("WearListener", "🎯 Tenant $lastUsedTenantId not found in cache")
                    null
                }
            } catch (e: Exception) {
                logger.logErrorMessage("WearListener", "🎯 ❌ Error resolving tenant for wear sync", e)
                null
            }
        } else {
            logger.logWarningMessage("WearListener", "🎯 No tenant in memory or preferences for wear sync")
            null
        }
    }
    
    override fun onCreate() {
        super.onCreate()
        logger.logDebug("WearListener", "🎯 WearMessageListenerService created")
    }
    
    override fun onDestroy() {
        super.onDestroy()
        (scope.coroutineContext[Job] as? CompletableJob)?.complete()
        logger.logDebug("WearListener", "🎯 WearMessageListenerService destroyed")
    }
    
    override fun onMessageReceived(messageEvent: MessageEvent) {
        super.onMessageReceived(messageEvent)

        logger.logDebug("WearListener", "🎯 Received message on path: ${messageEvent.path} from source: ${messageEvent.sourceNodeId}")

        // The message is dropped here before any coroutine starts or any Wearable client is
        // created.
        if (!isGmsSupported()) {
            logger.logWarningMessage("WearListener", "🎯 Ignoring wear message: wear communication unavailable on this device")
            return
        }

        // Verify the message source is a connected wear node.
        scope.launch {
            try {
                // await() turns the Task into a suspension on the Main dispatcher without blocking
                // it; a failed Task throws into the catch at the end of this coroutine.
                val nodes = Wearable.getNodeClient(this@WearMessageListenerService)
                    .connectedNodes
                    .await()
                if (nodes.none { it.id == messageEvent.sourceNodeId }) {
                    logger.logWarningMessage("WearListener", "🎯 Rejected message from unknown node: ${messageEvent.sourceNodeId}")
                    return@launch
                }

                // Ensure the source node advertises the ElnoRel wear capability.
                val capabilityInfo = Wearable.getCapabilityClient(this@WearMessageListenerService)
                    .getCapability("elnorel_wear_app",
                        CapabilityClient.FILTER_ALL)
                    .await()
                if (capabilityInfo.nodes.none { it.id == messageEvent.sourceNodeId }) {
                    logger.logWarningMessage(
                        "WearListener",
                        "🎯 Rejected message: source is not a ElnoRel watch app",
                    )
                    return@launch
                }

        // Dispatch runs only after both source checks pass, still inside the same try.
        when (messageEvent.path) {
            "/door_action" -> {
                // The payload bytes are decoded with the platform default charset, which is UTF-8
                // on Android.
                val message = messageEvent.data?.let { String(it) }
                if (message.isNullOrEmpty()) {
                    logger.logWarningMessage("WearListener", "🎯 Ignoring door action with empty payload")
                    return@launch
                }
                logger.logDebug("WearListener", "🎯 Processing door action message: $message")
                
                // For "unlock:ap42:t7" this gives action "unlock", accessPointId "ap42" and
                // tenantId "t7". Anything after a third colon is ignored, so an id that itself
                // contains ':' is cut short.
                val parts = message.split(":")
                if (parts.size >= 3) {
                    val action = parts[0]
                    val accessPointId = parts[1]
                    val tenantId = parts[2]
                    
                    logger.logDebug("WearListener", "🎯 Unlock request - AP: $accessPointId, Tenant: $tenantId")
                    // The tenant id comes from the watch payload, not from
                    // resolveTenantForWearSync.
                    handleUnlockRequest(accessPointId, tenantId)
                } else {
                    logger.logWarningMessage("WearListener", "🎯 Invalid message format: $message")
                }
            }
            "/request_access_points" -> {
                logger.logDebug("WearListener", "🎯 Access points requested by watch")
                // The handler starts its own coroutine, so this branch returns at once.
                handleAccessPointsRequest()
            }
            else -> {
                logger.logDebug("WearListener", "🎯 Unhandled message path: ${messageEvent.path}")
            }
        }
            } catch (e: Exception) {
                logger.logErrorMessage("WearListener", "🎯 ❌ Error verifying wear message source", e)
                e.reportError("WearListener")
            }
        }
    }
    
    /**
     * Launches a separate coroutine that resolves a tenant and, if one is found, pushes that
     * tenant's access points to the watch. When no tenant is found, only a warning is logged and
     * the watch gets no reply.
     */
    private fun handleAccessPointsRequest() {
        scope.launch {
            try {
                val tenant = resolveTenantForWearSync()
                if (tenant != null) {
                    // Send access points to watch
                    WearDataSyncHelper.sendAccessPointsToWear(tenant)
                    logger.logDebug("WearListener", "🎯 ✅ Access points sent to watch")
                } else {
                    logger.logWarningMessage("WearListener", "🎯 No tenant available for wear sync")
                }
            } catch (e: Exception) {
                logger.logErrorMessage("WearListener", "🎯 ❌ Error sending access points", e)
            }
        }
    }
    
    /**
     * Validates the ids synchronously, then unlocks in a new coroutine in the shared scope. The
     * phone user sees a toast for either outcome.
     */
    private fun handleUnlockRequest(accessPointId: String, tenantId: String) {
        // Reject unlock requests with blank ids.
        if (accessPointId.isBlank() || tenantId.isBlank()) {
            logger.logWarningMessage("WearListener", "🎯 Rejected unlock: blank accessPointId or tenantId")
            return
        }

        scope.launch {
            try {
                logger.logDebug("WearListener", "🎯 Attempting to unlock access point: $accessPointId")
                
                // The call returns a Result: repository failures arrive through onFailure, while
                // exceptions thrown outside the Result land in the catch below.
                val result = repository.unlockAccessPoint(accessPointId, tenantId)
                
                result.onSuccess { response ->
                    logger.logDebug("WearListener", "🎯 ✅ Access point unlocked successfully")
                    // Show success feedback on phone
                    android.os.Handler(android.os.Looper.getMainLooper()).post {
                        android.widget.Toast.makeText(
                            applicationContext, 
                            "Door unlocked from watch", 
                            android.widget.Toast.LENGTH_SHORT
                        ).show()
                    }
                }.onFailure { error ->
                    logger.logErrorMessage("WearListener", "🎯 ❌ Failed to unlock access point", error)
                    // Show error feedback on phone
                    android.os.Handler(android.os.Looper.getMainLooper()).post {
                        android.widget.Toast.makeText(
                            applicationContext, 
                            "Failed to unlock door", 
                            android.widget.Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } catch (e: Exception) {
                logger.logErrorMessage("WearListener", "🎯 ❌ Error during unlock", e)
            }
        }
    }
    
    /**
     * The peer callbacks only log and do not change any state in this service.
     */
    override fun onPeerConnected(peer: com.google.android.gms.wearable.Node) {
        super.onPeerConnected(peer)
        logger.logDebug("WearListener", "🎯 Peer connected: ${peer.displayName}")
    }
    
    override fun onPeerDisconnected(peer: com.google.android.gms.wearable.Node) {
        super.onPeerDisconnected(peer)
        logger.logDebug("WearListener", "🎯 Peer disconnected: ${peer.displayName}")
    }
}
