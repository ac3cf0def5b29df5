package com.tallevo.provisioning

import com.tallevo.August
import com.tallevo.ble.AugustScanResult
import com.tallevo.ble.ScanFinishedCallback
import com.tallevo.ble2.AugustBluetoothManager
import com.tallevo.ble2.ScanOptions
import com.tallevo.network.AuResult
import com.tallevo.network.model.provisoning.AdvertisingLockIdsMatchResponse
import com.fullstory.FS
import kotlinx.coroutines.suspendCancellableCoroutine

class LockProvisioningScanner() {
    private val TAG: String = LockProvisioningScanner::class.java.simpleName

    /**
     * Always a Failure: owners get DEVICE_PROVISIONED_TO_USER, everyone else
     * DEVICE_ALREADY_PROVISIONED.
     */
    private fun isLockOwned(isOwner: Boolean): ProvisioningScannerResult {
        return if (isOwner) {
            // device is provisioned to the current user
            ProvisioningScannerResult.Failure(ProvisionScannerErrorCode.DEVICE_PROVISIONED_TO_USER)
        } else {
            // no permission to the lock, it's owned by someone else
            ProvisioningScannerResult.Failure(ProvisionScannerErrorCode.DEVICE_ALREADY_PROVISIONED)
        }
    }

    /**
     * Check if the locks found by scanning contain any lock ids belonging to the lock with a given
     * serial number.
     */
    private suspend fun scanForDeviceBySerialNum(serialNumber: String): ProvisioningScannerResult {
        val advertisedLocks = when (val scanResult = scanForNearbyAvailableDevice()) {
            is ProvisioningScannerResult.Success -> ProvisioningScannerResult.Success(scanResult.availableLockIds)
            is ProvisioningScannerResult.Failure -> ProvisioningScannerResult.Failure(ProvisionScannerErrorCode.NO_DEVICES_FOUND)
        }
        // Every failure from the nearby scan, including an empty scan, collapses to
        // NO_DEVICES_FOUND; the check also narrows the type.
        if (advertisedLocks !is ProvisioningScannerResult.Success) {
            return ProvisioningScannerResult.Failure(ProvisionScannerErrorCode.NO_DEVICES_FOUND)
        }

        // One backend call checks all advertised ids against the serial number at once.
        val serialNumberMatchResult =
            August.remoteRepo.advertisingLockIdsMatch(serialNumber, advertisedLocks.availableLockIds)
        return when (serialNumberMatchResult) {
            is AuResult.Success -> {
                serialNumberMatchRelationship(
                    advertisedLocks.availableLockIds,
                    serialNumberMatchResult.value
                )
            }

            is AuResult.Failure -> {
                // a failed match request is reported as a server error
                return ProvisioningScannerResult.Failure(ProvisionScannerErrorCode.SERVER_ERROR)
            }
        }
    }

    /**
     * Logs only on success; both a failed scan and zero locks become NO_DEVICES_FOUND.
     */
    private suspend fun scanForNearbyAvailableDevice(): ProvisioningScannerResult {
        val response = scanAllNearbyDevices()
        if (response is AuResult.Success) {
            FS.log_i(TAG, "scan all nearby devices successfully, found ${response.value.size} locks")
        }
        return when (response) {
            is AuResult.Success -> {
                val lockIds = response.value.map { it.lockId }
                // for success case, decide lock status by lock ids
                if (lockIds.isNotEmpty()) {
                    ProvisioningScannerResult.Success(lockIds)
                } else {
                    ProvisioningScannerResult.Failure(ProvisionScannerErrorCode.NO_DEVICES_FOUND)
                }
            }
            is AuResult.Failure -> {
                // for fail case, treat it as no new device found
                ProvisioningScannerResult.Failure(ProvisionScannerErrorCode.NO_DEVICES_FOUND)
            }
        }
    }

    suspend fun scanAllNearbyDevices(): AuResult<Set<AugustScanResult>> {
        return suspendCancellableCoroutine { continuation ->
            // stop any scan in progress before scanning for all locks
            AugustBluetoothManager.getInstance().cancelScan()
            AugustBluetoothManager.getInstance().scanForDevices(ScanOptions.AllLocks(ScanFinishedCallback {
                // Always resumes with Success, so an empty set, not a Failure, reports a scan that
                // found nothing.
                continuation.resume(AuResult.Success(it)) { throwable -> AuResult.Failure(Error("scan for device error: $throwable")) }
            }))
        }
    }

    /**
     * Maps the backend's match response for the scanned lock ids to a scanner result.
     */
    private fun serialNumberMatchRelationship(
        scanResultLockIds: List<String>,
        advertisingLockIdsMatchResponse: AdvertisingLockIdsMatchResponse
    ): ProvisioningScannerResult {
        // | registered | isOwner | Meaning
        // | true | true | end-user already owns this lock
        // | true | false | the lock belongs to some other account
        // | false | n/a | the lock is not registered to a user account
        if (advertisingLockIdsMatchResponse.matched) {
            // A registered lock always fails; isOwner only chooses which error code is returned.
            if (advertisingLockIdsMatchResponse.registered) {
                return isLockOwned(advertisingLockIdsMatchResponse.isOwner)
            } else {
                // Returns every scanned id, not only the one matching the serial number.
                return ProvisioningScannerResult.Success(scanResultLockIds)
            }
        } else {
            // No advertised id belongs to this serial number, so the target lock counts as not
            // found.
            return ProvisioningScannerResult.Failure(
                ProvisionScannerErrorCode.NO_DEVICES_FOUND
            )
        }
    }

    internal suspend fun scanForDevice(serialNumber: String? = null): ProvisioningScannerResult {
        // Without a serial number any advertising lock is accepted; with one, the backend must
        // match it.
        return if (serialNumber == null) {
            scanForNearbyAvailableDevice()
        } else {
            scanForDeviceBySerialNum(serialNumber)
        }
    }

    internal suspend fun scanForDeviceRssiMap(): ProvisioningScannerWithRssiResult {
        return when (val result = scanAllNearbyDevices()) {
            is AuResult.Success -> {
                val lockIdRssiMap = mutableMapOf<String, Int>()
                // If two results share a lock id, the one iterated last sets its RSSI.
                result.value.forEach { scanResult ->
                    lockIdRssiMap[scanResult.lockId] = scanResult.rssi
                }
                // An empty scan yields Success with an empty map, unlike scanForDevice, which
                // fails.
                ProvisioningScannerWithRssiResult.Success(lockIdRssiMap)
            }
            is AuResult.Failure -> {
                FS.log_e(TAG, "Error Scanning For NearbyDevices Due to ${result.error}")
                ProvisioningScannerWithRssiResult.Failure(ProvisionScannerErrorCode.NO_DEVICES_FOUND)
            }
        }
    }
}
