/*
 * Decodes a raw BLE settings payload into a DoubleTapToLockSetting. The interface decoders supply
 * the tiger-tooth bits, pattern implementation id, auto-lock time and handing, while this class
 * reads byte 14 itself and declares the layout values its interfaces require.
 */
package ble.auth

import app.ble.decode2.EncodedSetting
import app.ble.decode2.FlaggedSetting
import app.ble.decode2.HandingSetting
import app.ble.decode2.RangedSetting
import app.ble.decode2.RawSettingData
import app.error3.ErrorCategory
import app.error3.ErrorFactory
import settings.SystemSetting
import settings.halo.DoubleTapToLockSetting

data class DecodedHaloFingerprintBleSystemSetting(
    override val raw: ByteArray,
) : RawSettingData, EncodedSetting, RangedSetting, FlaggedSetting, HandingSetting {
    /**
     * Any nonzero byte 14 means enabled. A payload of 14 bytes or fewer throws a DECODING error
     * with index 14 and the real size, e.g. raw.size 10 gives dataSize 10. The short decoder feeds
     * patternImplementationId and the int decoder feeds autoLockTime, as in the touchscreen
     * decoder.
     */
    override fun toSystemSetting(): SystemSetting {
        return DoubleTapToLockSetting(
            latchTigerTooth             = firstBitDecoder(),
            lockTigerTooth              = secondBitDecoder(),
            patternImplementationId     = shortDecoder(),
            autoLockTime                = intDecoder(),
            lockHanding                 = decodeLockHanding().toLockHanding(),
            doubleTapToLockEnabled      = (raw.getOrNull(14)
                ?: throw ErrorFactory.createError(
                    ErrorCategory.DECODING,
                    "DecodeBleDoubleTapToLock.doubleTapToLockEnabled: Index out of bounds for the data array",
                    14,
                    dataSize = raw.size,
                )) != 0.toByte()
        )
    }

    /**
     * The same four layout values appear in every Halo setting decoder here.
     */
    override val rawRange        = 4..5
    override val encodedOffset   = 3
    override val encodedFlag     = 1
    override val encodedLength   = 2
}
