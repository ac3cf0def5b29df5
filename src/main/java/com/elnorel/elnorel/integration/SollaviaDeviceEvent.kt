package com.elnorel.elnorel.integration

/**
 * Device connection events.
 */
enum class SollaviaDeviceEvent {
    /**
     * Only connected and disconnected are modelled; there is no intermediate connecting state.
     */
    DEVICE_CONNECTED,
    DEVICE_DISCONNECTED,
}
