/*
 * Holds firmware versions by chipset index and requires a PRIMARY entry when built. That is why
 * the primary getter can call getValue without failing. The secondary constructor builds a map
 * with just that entry, and getOrNull returns null for indexes that are absent.
 */
package com.tallevo.provisioning.firmwareUpdates.models

import unnamed.ChipsetIndex

data class FirmwareVersions(
    val all: Map<ChipsetIndex, ChipsetFirmwareVersion>
) {
    init {
        require(all.containsKey(ChipsetIndex.PRIMARY)) { "Must have at least primary firmware version (with the key ChipsetIndex.PRIMARY)" }
    }

    constructor(primary: ChipsetFirmwareVersion) : this(
        all = mapOf(ChipsetIndex.PRIMARY to primary)
    )

    val primary: ChipsetFirmwareVersion
        get() = all.getValue(ChipsetIndex.PRIMARY)

    fun getOrNull(chipsetIndex: ChipsetIndex): ChipsetFirmwareVersion? {
        return all[chipsetIndex]
    }
}
