/*
 * Runs an endless loop that reads the tracker's lastSeen timestamps and devices map and writes
 * only inRangeState. The set-in-range lambdas in this package set those same entries back to true.
 */
package ixratec

import ble.discovery.DiscoveredDeviceTracker
import kotlinx.coroutines.delay
import logging.Logger

// Every 15 s, marks tracked devices that have not been seen for more than 30 s as out of range.
internal suspend fun deviceTimeoutLambda(store: DiscoveredDeviceTracker) {
    try {
        Logger.debug("[Timeout] Coroutine started")
        while (true) {
            delay(15000L)
            val now = System.currentTimeMillis()
            Logger.debug(
                "[Timeout] Tick \u2014 tracking ${store.lastSeen.size} device(s), " +
                    "${store.devices.value.size} in map"
            )
            for ((id, seenAt) in store.lastSeen) {
                Logger.debug("[Timeout] id=$id, lastSeen=${now - seenAt}ms ago")
            }
            // A device can time out only if it is in the devices map and has a lastSeen entry. The
            // test is strictly greater than 30000 ms: a device seen 31000 ms ago is marked, one
            // seen exactly 30000 ms ago is not.
            val timedOut = store.devices.value.keys.filter { id ->
                val seenAt = store.lastSeen[id]
                seenAt != null && now - seenAt > 30000L
            }.toSet()
            if (timedOut.isNotEmpty()) {
                val updated = store.inRangeState.value.toMutableMap()
                for (id in timedOut) {
                    updated[id] = false
                    Logger.info("[Timeout] inRange=false (not seen for 30s): id=$id")
                }
                store.inRangeState.emit(updated)
                Logger.debug("[Timeout] inRange map updated: $updated")
            } else {
                Logger.debug("[Timeout] No timed-out devices")
            }
        }
    } catch (e: Exception) {
        Logger.error(e, "[Timeout] Coroutine crashed: ${e.message}")
    }
}
