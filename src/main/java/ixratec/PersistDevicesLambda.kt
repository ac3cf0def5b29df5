/*
 * Publishes the full updated device map, then emits the device on the events flow only when it is
 * flagged as new.
 */
package ixratec

import app.notification.LockIdentity
import ble.discovery.DiscoveredDeviceTracker

val persistDevicesLambda: suspend (
    DiscoveredDeviceTracker,
    Map<String, LockIdentity>,
    Boolean,
    LockIdentity
) -> Unit
    get() = { store, updatedMap, isNewDevice, device ->
        store.devices.emit(updatedMap)

        if (isNewDevice) {
            store.events.emit(device)
        }
    }
