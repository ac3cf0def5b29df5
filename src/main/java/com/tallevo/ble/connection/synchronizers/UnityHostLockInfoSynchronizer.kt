/*
 * Passes the lock connection to the provisioning manager to finalize module registration and
 * returns its lock capabilities result to the caller unchanged.
 */
package com.tallevo.ble.connection.synchronizers

import com.tallevo.August
import com.tallevo.ble.connection.Connection
import com.tallevo.model.data.capabilities.LockCapabilitiesResponse
import com.tallevo.network.AuResult

internal class UnityHostLockInfoSynchronizer(private val lockConnection: Connection) {
    suspend fun syncUnityHostLockInfo(): AuResult<LockCapabilitiesResponse> {
        return August.provisioningManager.finalizeModuleRegistration(lockConnection)
    }
}
