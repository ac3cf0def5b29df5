package com.tallevo.wifiProvisioning.models.managers

import com.tallevo.August
import com.tallevo.Log
import com.tallevo.ble.connection.synchronizers.InfrastructureConnectionSynchronizer
import com.tallevo.model.Bridge
import com.tallevo.network.AuResult
import com.tallevo.network.getOrThrow
import com.tallevo.network.onSuccess
import com.tallevo.wifiProvisioning.models.BridgeModel

class IntegratedWifiProvisioningManager(val lockId: String) : IWifiProvisionManager {

    // 0 = nothing created yet, 2 = bridge created, 3 = bridge info fetched, 4 = setup finished
    private var state:Int = 0


    // Disconnects the bridge when one was already created, then reports the original error
    private suspend fun handleBridgeFailure(e:Throwable):AuResult.Failure{
        // State 0 means the failure came before the bridge was created, so there is nothing to
        // disconnect and the original error is returned as is.
        when(state){
            0 -> {
                Log.e("ModuleWifiProvisioningManager","Invalid Bridge State for Lock ${lockId}, Kindly Retry Bridge Provisioining Again")
                return AuResult.Failure(e)
            }
            2,3 -> {
                try{
                    // If this disconnect fails, its error is returned instead of the original one.
                    disconnectWifiBridge(lockId).getOrThrow()
                } catch (e:Exception){
                    Log.e("ModuleWifiProvisioningManager", "Disconnecting Lock Due to Improper BridgeState Failed due to $e, Kindly Disconnect the Bridge later")
                    return AuResult.Failure(e)
                }
                Log.e("ModuleWifiProvisioningManager","Error Updating Wifi Credentials due to $e")
                return AuResult.Failure(e)
            }
            else -> {
                Log.e("ModuleWifiProvisioningManager","Error Updating Wifi Credentials due to $e")
                return AuResult.Failure(e)
            }
        }
    }
    override suspend fun setupWifiWithCredentials(
        wifiSsid: String,
        password: String
    ): AuResult<Bridge> {
        state = 0
        return try {
        // Check if the lock already has a bridge
        val remoteRepo = August.remoteRepo

        val lock = remoteRepo.lock(lockId).getOrThrow()
        // These early returns skip handleBridgeFailure, so they leave state unchanged.
        lock.bridge?.let{
            return AuResult.Failure(Throwable("Error: The Lock already has an Associated Bridge ${it.id} for Lock $lockId"))
        }

        val lockCapabilities = WifiProvisioningUtil.getLockCapabilities(lockId)
        val lockCapabilitiesResponse = lockCapabilities?.lockCapabilitiesResponse
            ?: return AuResult.Failure(Error("Lock Capabilities is null for lock $lockId"))

        // Check if this lock supports Integrated Wifi or not
        if(lockCapabilitiesResponse.hasIntegratedWiFi == false){
            return AuResult.Failure(Error("Error : This Particular Lock for LockId $lockId does not support Integrated Wifi Setup "))
        }

        // A null serial throws here while state is still 0, so no disconnect is attempted.
        val response =
            WifiProvisioningUtil.createBridge(lockCapabilities.lock.serial!!, lockId, "luna", BridgeModel.LOCK)
                .getOrThrow()

        // Set right after creation so that any later exception disconnects the new bridge.
        state = 2

        val augustConnection = WifiProvisioningUtil.connectToLock(lock).getOrThrow()

        val bridgeResult = WifiProvisioningUtil.bridgeInfo(response.bridgeID)

        val result = if (bridgeResult is AuResult.Success) {
            val bridge = bridgeResult.value
            state = 3
            // A failure to push the credentials disconnects the bridge and is returned
            val pushResult = InfrastructureConnectionSynchronizer(
                augustConnection,
                lockCapabilitiesResponse
            )
                .pushWifiCredentials(wifiSsid, password)
            if(pushResult is AuResult.Failure){
                return handleBridgeFailure(pushResult.error)
            }
            AuResult.Success(bridge)
        } else {
            bridgeResult
        }
        // A failed bridgeInfo result throws here with state still 2, so the catch disconnects the
        // bridge.
        val bridge = result.getOrThrow()
        state = 4
        AuResult.Success(bridge)
    } catch (e:Exception){
            handleBridgeFailure(e)
        }
    }
}
