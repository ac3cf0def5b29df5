/*
 * Reports the current wall-clock time in epoch seconds and ignores the device id.
 */
package secure.channel

import app.state.DeviceTimeProvider
import java.time.Instant

class EpochClock : DeviceTimeProvider {
    override fun currentTimeSeconds(deviceId: String): Long {
        return Instant.now().epochSecond
    }
}
