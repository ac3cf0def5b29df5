package app.ble.lock

import app.ble.decode2.DecodedLockData
import app.error3.ErrorFactory
import app.error3.OutOfBoundsErrorType

/**
 * A Unite lock's system-setting frame as it was read over BLE (this project's layout, which the
 * lock stand-in follows): auto-lock on at byte 0 (nonzero), the auto-lock time in seconds at 1..2
 * (little-endian), switches at byte 3 (bit 0 the buzzer, bit 1 secure mode), the secure-mode
 * schedule payload at payloadRange (4..9) and its type at bodyLength (10), the user types that secure
 * mode lets in at byte 11 (bit n: user type code n), then the lock's name (UTF-8) to the end.
 */
class FrameLayout2(val raw: ByteArray) : DecodedLockData {
    val payloadRange: IntRange = 4..9

    val bodyLength: Int = payloadRange.last + 1

    val autoLockEnabled: Boolean get() = byteAt(0) != 0

    val autoLockTime: Int get() = byteAt(1) or (byteAt(2) shl 8)

    val buzzerEnabled: Boolean get() = byteAt(3) and 1 != 0

    val secureModeEnabled: Boolean get() = byteAt(3) and 2 != 0

    val secureModeUserTypes: List<Int> get() = byteAt(bodyLength + 1).let { bits -> (0..7).filter { bits shr it and 1 != 0 } }

    val deviceName: String get() = raw.drop(bodyLength + 2).toByteArray().toString(Charsets.UTF_8)

    private fun byteAt(index: Int): Int =
        raw.getOrNull(index)?.toInt()?.and(0xFF) ?: throw ErrorFactory.createError(
            OutOfBoundsErrorType, "FrameLayout2: Index out of bounds for the data array", index, dataSize = raw.size
        )
}
