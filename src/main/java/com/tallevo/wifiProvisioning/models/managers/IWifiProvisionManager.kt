package com.tallevo.wifiProvisioning.models.managers

import com.tallevo.August
import com.tallevo.Log
import com.tallevo.model.Bridge
import com.tallevo.network.AuResult
import com.tallevo.network.getOrThrow

/**
 * Interface containing all the methods for setting up WiFi on a bridge
 */
interface IWifiProvisionManager {

    /**
     * Switches to a new wifi network by setting up the credentials again
     * @param newWifiSsid the ssid of the new wifi network
     * @param newPassword the password of the new wifi network
     */
    suspend fun switchWifiNetwork(newWifiSsid: String, newPassword: String): AuResult<Bridge> {
        // Switching adds no separate step and simply reruns credential setup with the new network.
        return setupWifiWithCredentials(newWifiSsid, newPassword)
    }


    /**
     * Sets up the lock's wifi to the given wifi network.
     *
     * @param wifiSsid        WiFI Network Ssid
     * @param password        WiFI Network Password
     */
    suspend fun setupWifiWithCredentials(wifiSsid: String, password: String): AuResult<Bridge>

    /**
     * Disconnect Wifi Bridge Connection
     */
    suspend fun disconnectWifiBridge(lockId:String): AuResult<WifiProvisioningState> {
        try {
            // Both remote calls throw through getOrThrow. Every exception is caught below and
            // returned as Failure instead of propagating.
            val currentWifiBridge = August.remoteRepo.lock(lockId).getOrThrow().bridge
                ?: return AuResult.Failure(Throwable("Error Disconnecting Bridge: Lock.bridge is null"))
            // The bridge id comes from the freshly fetched lock, not from the caller.
            August.remoteRepo.disconnectBridge(currentWifiBridge.id).getOrThrow()
            return AuResult.Success(WifiProvisioningState.DisconnectWifiSuccess)
        } catch (e: Exception) {
            Log.e("ModuleWifiProvisioningManager", "Error Disconnecting wifi Bridge Due to $e")
            return AuResult.Failure(e)
        }
    }
}
