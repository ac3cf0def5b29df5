package com.elnorel.elnorel.legacy.integration.salto.model

/**
 * What the Salto KS mobile key screen (ElsaNixKeyActivity) shows: an opening under way or its
 * outcome, or the device setting or permission that an opening needs first.
 */
enum class LockStatus {
    UNLOCKING,
    GRANTED,
    DENIED,
    TIMEOUT,
    BLUETOOTH_NEEDED,
    BLUETOOTH_PERMISSIONS,
    LOCATION_NEEDED,
    LOCATION_PERMISSIONS,
}
