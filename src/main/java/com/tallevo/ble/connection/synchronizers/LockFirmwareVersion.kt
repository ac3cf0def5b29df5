/*
 * Queries the remote repository about firmware updates for the connected lock. It can do a direct
 * lookup using the lock's recorded firmware versions, or a full required-update check that first
 * loads the lock's capabilities.
 */
package com.tallevo.ble.connection.synchronizers

import com.tallevo.August
import com.tallevo.ble.connection.Connection
import com.tallevo.network.AuResult
import com.tallevo.network.getOrElse
import com.tallevo.provisioning.firmwareUpdates.CheckFWUpdateRequiredResult
import com.tallevo.provisioning.firmwareUpdates.CheckFirmwareUpdateRequired

class LockFirmwareVersion(private val mLockConnection: Connection) {

    suspend fun checkForUpdates(): AuResult<FirmwareUpdateInfoResponse>? {
        // With no lock ID this returns null and sends no request.
        return mLockConnection.lock.id?.let {
            August.remoteRepo.checkForFirmwareUpdates(
                lockID = it,
                chipsetAndVersion = mLockConnection.lock.firmwareVersions
            )
        }
    }

    suspend fun syncFwUpdates(): AuResult<out CheckFWUpdateRequiredResult>? {
        // Unlike checkForUpdates, this throws if the ID is null. A capabilities lookup that yields
        // nothing returns null before any update check.
        val lockId = mLockConnection.lock.id!!
        val lockCapabilitiesResponse = August.remoteRepo.getLockCapabilitiesFromLockId(lockId)
            .getOrElse()?.lockCapabilitiesResponse ?: return null

        val checkForFwUpdates =  CheckFirmwareUpdateRequired(
            lockConnection = mLockConnection,
            lockId = lockId,
            lockCapabilitiesResponse = lockCapabilitiesResponse)

        return checkForFwUpdates.checkForFwUpdates()
    }
}
