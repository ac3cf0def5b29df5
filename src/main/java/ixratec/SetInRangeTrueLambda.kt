/*
 * Has the same body as setInRangeLambda: it copies inRangeState, sets the device id to true and
 * emits the new map.
 */
package ixratec

import app.notification.LockIdentity
import ble.discovery.DiscoveredDeviceTracker

val setInRangeTrueLambda: suspend (DiscoveredDeviceTracker, LockIdentity) -> Unit
    get() = { store, device ->
        val updated = store.inRangeState.value.toMutableMap()
        updated[device.id] = true
        store.inRangeState.emit(updated)
    }
