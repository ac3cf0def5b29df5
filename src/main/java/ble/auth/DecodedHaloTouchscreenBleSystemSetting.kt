/*
 * Decodes a raw BLE settings payload into a SecureScreenSetting, drawing tiger-tooth bits, pattern
 * id, auto-lock time and handing from the interface decoders and the secure-screen flag from byte
 * 0.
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
import settings.halo.SecureScreenSetting

data class DecodedHaloTouchscreenBleSystemSetting(
    override val raw: ByteArray,
) : RawSettingData, EncodedSetting, RangedSetting, FlaggedSetting, HandingSetting {
    /**
     * Byte 0 nonzero means secure screen on; only an empty raw array makes getOrNull(0) return
     * null, which throws a DECODING error with index 0 and dataSize 0.
     */
    override fun toSystemSetting(): SystemSetting {
        return SecureScreenSetting(
            latchTigerTooth         = firstBitDecoder(),
            lockTigerTooth          = secondBitDecoder(),
            patternImplementationId = shortDecoder(),
            autoLockTime            = intDecoder(),
            lockHanding             = decodeLockHanding().toLockHanding(),
            secureScreenEnabled     = (raw.getOrNull(0)
                ?: throw ErrorFactory.createError(
                    ErrorCategory.DECODING,
                    "DecodeBleSecureScreen.secureScreenEnabled: Index out of bounds for the data array",
                    0,
                    dataSize = raw.size,
                )) != 0.toByte(),
        )
    }

    /**
     * Layout values shared with the other Halo decoders.
     */
    override val rawRange             = 4..5
    override val encodedOffset        = 3
    override val encodedFlag          = 1
    override val encodedLength        = 2
}
