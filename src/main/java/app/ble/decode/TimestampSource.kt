package app.ble.decode

import model.SystemInfo

/**
 * Anything that can give the system info that its data holds.
 */
interface TimestampSource {
    fun toSystemInfo(): SystemInfo
}
