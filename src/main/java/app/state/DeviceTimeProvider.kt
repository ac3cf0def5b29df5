package app.state

/**
 * The time, in epoch seconds, that is set on a lock when the app talks to it.
 */
interface DeviceTimeProvider {
    fun currentTimeSeconds(deviceId: String): Long
}
