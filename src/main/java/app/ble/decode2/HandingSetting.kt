package app.ble.decode2

import lock.LockHanding

/**
 * A setting frame that holds the lock's handing (byte 13, BleLockHandingDecoder).
 */
interface HandingSetting : RawSettingData, BleLockPayload {
    override val data: ByteArray get() = raw

    fun decodeLockHanding(): LockHanding = BleLockHandingDecoder.decodeLockHanding(this)
}
