/*
 * Translates the Telmerex library's RfInterface into the SDK's own FileRfInterface, mapping each
 * constant to its same-named value and null to UNKNOWN.
 */
package com.sollavia.sdk.core.entities.mappers

import com.sollavia.sdk.core.entities.FileRfInterface
import com.telmerex.mobile.sdk.api.types.RfInterface

object TelmerexEntitiesMapper {

    @JvmStatic
    fun map(rfInterface: RfInterface?) = when (rfInterface) {
        null -> FileRfInterface.UNKNOWN
        RfInterface.BLE_PERIPHERAL -> FileRfInterface.BLE_PERIPHERAL
        RfInterface.NFC_HCE -> FileRfInterface.NFC_HCE
        RfInterface.BLE_CENTRAL -> FileRfInterface.BLE_CENTRAL
    }

}
