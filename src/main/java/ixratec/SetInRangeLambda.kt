/*
 * Marks one device in range: it copies the inRangeState map, sets that device's id to true and
 * emits the copy.
 */
package ixratec

import app.notification.LockIdentity
import ble.discovery.DiscoveredDeviceTracker

val setInRangeLambda: suspend (
    DiscoveredDeviceTracker, LockIdentity
) -> Unit
    get() = { store, device ->
        val updated = store.inRangeState.value.toMutableMap()
        updated[device.id] = true
        store.inRangeState.emit(updated)
    }
