/*
 * Sets up Wi-Fi on a lock's external module over BLE and registers that module as a bridge through
 * the remote service. setupWifiWithCredentials loads the lock, rejects locks that already have a
 * bridge, connects and reads the module info, then hands off to handleProvisioing.
 * handleProvisioing creates the bridge, pushes the credentials through an
 * InfrastructureConnectionSynchronizer and polls until the bridge is online. The mutable state
 * counter is shared by these steps and handleBridgeFailure, which reads it to decide whether a
 * created bridge must be disconnected, so calls on one instance should not overlap.
 */
package com.tallevo.wifiProvisioning.models.managers

import com.tallevo.August
import com.tallevo.Log
import com.tallevo.ble.connection.LockConnection
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.ble.connection.synchronizers.InfrastructureConnectionSynchronizer
import com.tallevo.model.Bridge
import com.tallevo.model.data.capabilities.LockCapabilitiesResponse
import com.tallevo.network.AuResult
import com.tallevo.network.getOrThrow
import com.tallevo.util.coRetryWithTimeout
import com.tallevo.wifiProvisioning.models.BridgeModel
import com.tallevo.wifiProvisioning.models.ExternalModuleInfo
import com.tallevo.wifiProvisioning.models.SupportedModuleType
import kotlinx.coroutines.delay

class ModuleWifiProvisioningManager(
    val lockId: String,
    val lockCapabilitiesResponse: LockCapabilitiesResponse
) : IWifiProvisionManager {
    /**
     * Progress marker read by handleBridgeFailure: 0 means nothing done yet, 1 means the module
     * serial was read, 2 means a bridge was created for this lock. It is reset at the start of each
     * setup call.
     */
    private var state = 0

    // Polls the bridge until it reports the online state, the attempts run out or the timeout elapses
    private suspend fun awaitBridgeOnline(bridgeId: String): Bridge {
        return coRetryWithTimeout(
            maxAttempts = AWAIT_BRIDGE_ONLINE_CHECK_ATTEMPTS,
            retryDelayMs = AWAIT_BRIDGE_ONLINE__RETRY_DELAY,
            timeoutDelayMs = AWAIT_BRIDGE_ONLINE__TIMEOUt_DELAY,
            producer = { WifiProvisioningUtil.bridgeInfo(bridgeId).getOrThrow() },
            // Retried until the bridge reports the online state.
            retryWhen = { bridge: Bridge -> bridge.status?.currentState != BRIDGE_ONLINE_KEY }
        )
    }

    /**
     * Turns any failure into AuResult.Failure. At state 1 it only logs. At state 2 it first
     * disconnects the bridge; if that disconnect fails, its error is returned instead of the
     * original one. For example, if createBridge succeeded but the push failed, the bridge is
     * disconnected and the push error is returned.
     */
    private suspend fun handleBridgeFailure(e: Exception): AuResult.Failure {
        // Nothing was created yet, so the caught exception is returned as is.
        if (state == 0) {
            Log.e(TAG, "Invalid Bridge State for Lock $lockId, Kindly Retry Bridge Provisioining Again")
            return AuResult.Failure(e)
        }
        if (state == 2 || state == 3) {
            try {
                disconnectWifiBridge(lockId).getOrThrow()
            } catch (e: Exception) {
                Log.e(
                    TAG,
                    "Disconnecting Lock Due to Improper BridgeState Failed due to $e, Kindly Disconnect the Bridge later"
                )
                return AuResult.Failure(e)
            }
        }
        Log.e(TAG, "Error Updating Wifi Credentials due to $e")
        return AuResult.Failure(e)
    }

    /**
     * Runs the steps strictly in order: check the module, read the serial, create the bridge,
     * fetch its info, push the credentials, then wait and poll. Any getOrThrow failure here
     * propagates to the catch in setupWifiWithCredentials with state at its current value.
     */
    private suspend fun handleProvisioing(
        wifiSsid: String,
        password: String,
        lockConnection: LockConnection,
        externalModuleInfo: ExternalModuleInfo
    ): AuResult<Bridge> {
        // Only MODULE_TYPE_WIFI continues. Every other type returns before anything is created, so
        // state stays 0.
        when (externalModuleInfo.moduleType) {
            SupportedModuleType.MODULE_TYPE_NONE -> return AuResult.Failure(
                IllegalArgumentException(" External Module Not Detected, Kindly insert appropriate WifiModule")
            )
            SupportedModuleType.MODULE_TYPE_WIFI -> {
                // Wifi module present, continue provisioning
            }
            SupportedModuleType.MODULE_TYPE_ZWAVE -> return AuResult.Failure(
                IllegalArgumentException(" External Module inserted does not support Wifi Setup")
            )
            else -> return AuResult.Failure(
                IllegalArgumentException("Unknown Module Type Inserted, Kindly Insert Appropriate WifiModule")
            )
        }

        // The result is cast to String below; a non-String value throws ClassCastException, which
        // reaches handleBridgeFailure with state 1.
        val serialNumber = lockConnection.wifiProvisioningCommands(Command.GetExternalModuleSerialNumber).getOrThrow()
        // From here on a failure is logged as a wifi credential update error.
        state = 1

        val createBridgeResponse = WifiProvisioningUtil.createBridge(
            serialNumber as String,
            lockId,
            "luna",
            BridgeModel.LOCK
        ).getOrThrow()
        // From here on, any thrown failure, including one during polling, leads to a disconnect
        // attempt.
        state = 2

        // This is the Bridge returned on success: it is fetched before the push, not the one
        // obtained by polling.
        val bridgeResponse = WifiProvisioningUtil.bridgeInfo(createBridgeResponse.bridgeID).getOrThrow()
        // Built fresh on each call from the current BLE connection and the lock's capabilities.
        val infrastructureConnectionSynchronizer = InfrastructureConnectionSynchronizer(
            lockConnection,
            lockCapabilitiesResponse
        )

        // A push failure goes through handleBridgeFailure, keeping its cause.
        when (val pushResult = infrastructureConnectionSynchronizer.pushWifiCredentials(wifiSsid, password)) {
            is AuResult.Failure -> return handleBridgeFailure(
                Exception("Error in Ble Command", pushResult.error)
            )
            is AuResult.Success -> {
                delay(5000)
                // If the polled bridge is still not online, control falls through to the Error
                // below.
                if (awaitBridgeOnline(bridgeResponse.id).status?.currentState == BRIDGE_ONLINE_KEY) {
                    return AuResult.Success(bridgeResponse)
                }
            }
        }
        // Returned directly, without going through handleBridgeFailure.
        return AuResult.Failure(
            Error("Bridge has Not come online, Kindly wait for a few more minutes or Disconnect and try to connect Again")
        )
    }

    /**
     * Resetting state first keeps progress from an earlier call from steering this call's failure
     * handling.
     */
    override suspend fun setupWifiWithCredentials(wifiSsid: String, password: String): AuResult<Bridge> {
        state = 0
        try {
            val lock = August.remoteRepo.lock(lockId).getOrThrow()
            // Rejected before any BLE connection is made, with state still 0.
            lock.bridge?.let {
                return AuResult.Failure(
                    Throwable("Error: The Lock already has an Associated Bridge ${it.id} for Lock $lockId")
                )
            }

            val bleManager = WifiProvisioningUtil.connectToLock(lock).getOrThrow()

            // If the result is not an ExternalModuleInfo, the cast throws and the exception is
            // returned unchanged, because state is 0.
            val externalModuleInfo =
                bleManager.wifiProvisioningCommands(Command.GetModuleInfo).getOrThrow() as ExternalModuleInfo

            return handleProvisioing(wifiSsid, password, bleManager, externalModuleInfo)
        } catch (e: Exception) {
            return handleBridgeFailure(e)
        }
    }

    companion object {
        const val TAG = "ModuleWifiProvisioningManager"
        const val BRIDGE_ONLINE_KEY = "online"
        /**
         * Polling uses 10 attempts, 20000 ms (20 s) between retries and a 300000 ms (5 min)
         * overall timeout, as passed to coRetryWithTimeout.
         */
        const val AWAIT_BRIDGE_ONLINE_CHECK_ATTEMPTS = 10
        val AWAIT_BRIDGE_ONLINE__RETRY_DELAY = 20000L
        val AWAIT_BRIDGE_ONLINE__TIMEOUt_DELAY = 300000L
    }
}
