/*
 * Keeps the latest scanned devices together with the time they were stored, and returns them only
 * while they are no older than a maximum age, 12 seconds by default. Each store or invalidate
 * replaces the whole snapshot through one volatile reference, so a reader always gets a device
 * list with its own timestamp.
 */
package app.scan

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import rensatro.unlock.BleDevice

/** Short-lived cache of the latest BLE scan results. */
class SnapshotCache {
    private data class Snapshot(
        val devices: List<BleDevice>,
        val capturedAtMs: Long,
    ) {
        companion object {
            private val EMPTY = Snapshot(devices = emptyList(), capturedAtMs = 0L)

            fun empty(): Snapshot = EMPTY
        }
    }

    @Volatile
    private var snapshot = Snapshot.empty()

    fun invalidate() {
        snapshot = Snapshot.empty()
    }

    fun devicesIfFresh(maxAge: Duration = DEFAULT_MAX_AGE): List<BleDevice>? {
        val cached = snapshot
        // An empty snapshot, including one left by invalidate or by storing an empty list, reads
        // as no data.
        if (cached.devices.isEmpty()) return null
        return if (System.currentTimeMillis() - cached.capturedAtMs <= maxAge.inWholeMilliseconds) cached.devices else null
    }

    fun store(devices: List<BleDevice>) {
        snapshot = Snapshot(devices = devices, capturedAtMs = System.currentTimeMillis())
    }

    companion object {
        private val DEFAULT_MAX_AGE = 12.seconds
    }
}
