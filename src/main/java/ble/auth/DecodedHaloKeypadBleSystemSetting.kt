/*
 * Decodes a raw BLE settings payload into a KeypadSetting, taking every field from the decoders
 * its interfaces provide; it reads no extra byte, so it throws no out-of-bounds error of its own.
 */
package ble.auth

import app.ble.decode2.EncodedSetting
import app.ble.decode2.FlaggedSetting
import app.ble.decode2.HandingSetting
import app.ble.decode2.RangedSetting
import app.ble.decode2.RawSettingData
import settings.SystemSetting
import settings.halo.KeypadSetting

data class DecodedHaloKeypadBleSystemSetting(
    override val raw: ByteArray,
) : RawSettingData, EncodedSetting, RangedSetting, FlaggedSetting, HandingSetting {
    /**
     * autoLockTime comes from the short decoder and patternImplementationId from the int decoder.
     */
    override fun toSystemSetting(): SystemSetting {
        return KeypadSetting(
            latchTigerTooth         = firstBitDecoder(),
            lockTigerTooth          = secondBitDecoder(),
            autoLockTime            = shortDecoder(),
            patternImplementationId = intDecoder(),
            lockHanding             = decodeLockHanding().toLockHanding()
        )
    }

    override val rawRange              = 4..5
    override val encodedOffset         = 3
    override val encodedFlag           = 1
    override val encodedLength         = 2
}
