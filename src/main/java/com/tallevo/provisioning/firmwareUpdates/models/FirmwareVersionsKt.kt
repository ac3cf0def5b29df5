/*
 * Returns the version of the first entry whose chipset matches, or null if none does.
 */
@file:JvmName("FirmwareVersionsKt")

package com.tallevo.provisioning.firmwareUpdates.models

import unnamed.Chipset

fun FirmwareVersions.getVersionOrNull(chipset: Chipset): FirmwareVersion? {
    return all.values.find { it.chipset == chipset }?.currentFirmwareVersion
}
