/*
 * Decodes a raw BLE settings payload into a PrimarySetting using the shared bit, short and int
 * decoders; without HandingSetting it decodes no lock handing.
 */
package ble.auth

import app.ble.decode2.EncodedSetting
import app.ble.decode2.FlaggedSetting
import app.ble.decode2.RangedSetting
import app.ble.decode2.RawSettingData
import settings.SystemSetting
import settings.halo.PrimarySetting

class DecodedHaloPrimarySystemSetting(
    override val raw: ByteArray,
) : RawSettingData, EncodedSetting, RangedSetting, FlaggedSetting {
    override fun toSystemSetting(): SystemSetting = PrimarySetting(
        latchTigerTooth         = firstBitDecoder(),
        lockTigerTooth          = secondBitDecoder(),
        autoLockTime            = shortDecoder(),
        patternImplementationId = intDecoder()
    )

    /**
     * Same layout values as the other Halo setting decoders.
     */
    override val rawRange        = 4..5
    override val encodedOffset   = 3
    override val encodedFlag     = 1
    override val encodedLength   = 2
}
