/*
 * Outcome of a firmware update check as a sealed type, so a when over it can cover every case
 * without an else branch.
 */
package com.tallevo.provisioning.firmwareUpdates

import com.tallevo.ble.connection.synchronizers.FirmwareUpdateInfoResponse

sealed class CheckFWUpdateRequiredResult {
    object FirmwareAlreadyUpdated : CheckFWUpdateRequiredResult()
    /**
     * The only case that carries data: a list of FirmwareUpdateInfo entries.
     */
    data class FirmwareUpdateRequired(
        val updateInfo: List<FirmwareUpdateInfoResponse.FirmwareUpdateInfo>
    ) : CheckFWUpdateRequiredResult()
    object FirmwareUpdateCheckError : CheckFWUpdateRequiredResult()
    object FirmwareCheckInit : CheckFWUpdateRequiredResult()
}
