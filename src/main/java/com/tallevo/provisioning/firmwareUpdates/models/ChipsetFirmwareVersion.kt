/*
 * Pairs a chipset with its current firmware version and gives a compact string form of both.
 */
package com.tallevo.provisioning.firmwareUpdates.models

import unnamed.Chipset

data class ChipsetFirmwareVersion(
    val chipset: Chipset,
    val currentFirmwareVersion: FirmwareVersion
) {
    fun toShortString(): String {
        return "(chipset=$chipset, version=$currentFirmwareVersion)"
    }
}
