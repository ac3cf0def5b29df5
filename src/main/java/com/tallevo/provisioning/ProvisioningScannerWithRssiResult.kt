/*
 * Scan outcome that holds either a map from each found lock ID to its Int RSSI value, or an error
 * code.
 */
package com.tallevo.provisioning

sealed class ProvisioningScannerWithRssiResult {
    data class Success(val lockRssiMap: Map<String, Int>) : ProvisioningScannerWithRssiResult()

    data class Failure(
        val errorCode: ProvisionScannerErrorCode
    ) : ProvisioningScannerWithRssiResult()
}
