package app.ble.lock

import app.ble.decode.ActivationDateSource
import app.ble.decode.ManufactureDateSource
import app.ble.decode.SkuSource
import ble.version.SystemInfoParser
import model.SystemInfo

/**
 * A Unite lock's system-info frame as it was read over BLE. Its fields stand at fixed ranges (this
 * project's layout, which the lock stand-in follows): SKU 0..7, firmware bundle version 8..11,
 * bundle validation 12..15, lock MCU firmware 16..19, BLE MCU firmware 20..23, hardware revision
 * 28..29, hardware variant 30..31, manufacture date 32..35, activation date 36..39 (both
 * little-endian seconds).
 */
class RawBleFrame(val raw: ByteArray) : SkuSource, ManufactureDateSource, ActivationDateSource {
    override fun getBytes(): ByteArray = raw

    override val skuRange: IntRange = 0..7

    override val range: IntRange = 32..35

    override val dataRange: IntRange = 36..39

    override fun toSystemInfo(): SystemInfo = SystemInfoParser.parseSystemInfo(this)

    companion object {
        @JvmStatic val range8To11: IntRange = 8..11
        @JvmStatic val range12To15: IntRange = 12..15
        @JvmStatic val range16To19: IntRange = 16..19
        @JvmStatic val range20To23: IntRange = 20..23
        @JvmStatic val range28To29: IntRange = 28..29
        @JvmStatic val range30To31: IntRange = 30..31
    }
}
