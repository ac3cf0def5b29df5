package com.telmerex.mobile.sdk.api.types;

/**
 * The state of one radio interface, as the SDK reports it to its listeners.
 */
public enum RfInterfaceState {
    UNKNOWN,
    NOT_SUPPORTED,
    NOT_HARDWARE_ENABLED,
    HARDWARE_ENABLED,
    DEACTIVATED,
    ACTIVATED
}
