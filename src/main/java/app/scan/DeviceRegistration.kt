package app.scan

import kotlinx.coroutines.flow.StateFlow
import rensatro.unlock.BleDevice

/**
 * Holds a stream of devices together with the callback that ends its registration.
 *
 * Call [unregister] when the registration is no longer needed.
 */
class DeviceRegistration(
    val devices: StateFlow<List<BleDevice>>,
    private val onUnregister: () -> Unit,
) {
    /**
     * Every call runs the callback; repeat calls are not filtered here.
     */
    fun unregister() {
        onUnregister()
    }
}
