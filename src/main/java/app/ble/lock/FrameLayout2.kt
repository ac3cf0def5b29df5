package app.ble.lock

import app.ble.decode2.DecodedLockData

/**
 * A Unite lock's system-setting frame as it was read over BLE: the setting payload stands at
 * payloadRange (4..9), the secure-mode schedule type at bodyLength (10), the first byte after the
 * body (this project's layout, which the lock stand-in follows).
 */
class FrameLayout2(val raw: ByteArray) : DecodedLockData {
    val payloadRange: IntRange = 4..9

    val bodyLength: Int = payloadRange.last + 1
}
