package com.telmerex.mobile.sdk.rf;

/**
 * Stand-in for the Telmerex mobile SDK core's RF interface state (an internal type of its core):
 * what the core reports of a radio interface, as dispatch.EventDispatcher maps
 * it to the API's state.
 */
public enum RfInterfaceState {
    NOT_HW_ENABLED,
    HW_ENABLED,
    NOT_SUPPORTED,
    ACTIVATED,
    DEACTIVATED
}
