/*
 * Scan outcome as a sealed type: either the lock IDs found or an error code.
 */
package com.tallevo.provisioning

sealed class ProvisioningScannerResult {
    data class Success(val availableLockIds: List<String>) : ProvisioningScannerResult()

    data class Failure(
        val errorCode: ProvisionScannerErrorCode
    ) : ProvisioningScannerResult()
}
