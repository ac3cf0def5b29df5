/*
 * Sealed result of a provisioning operation: lock info on success, a lock-id-to-RSSI map, or a
 * scanner error code on failure.
 */
package com.tallevo.provisioning

import com.tallevo.model.data.LockInfoResponse

sealed class ProvisioningManagerResult {
    data class Success(
        val lockInfoResponse: LockInfoResponse,
    ) : ProvisioningManagerResult()

    data class SuccessWithRssiMap(val lockIdRssiMap: Map<String, Int>) : ProvisioningManagerResult()

    data class Failure(val errorCode: ProvisionScannerErrorCode) : ProvisioningManagerResult()
}
