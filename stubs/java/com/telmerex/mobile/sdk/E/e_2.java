package com.telmerex.mobile.sdk.E;

/**
 * Stand-in for the Telmerex mobile SDK's radio interface state (an internal type of its core):
 * the states that app.ble3.InterfaceController maps the radio libraries'
 * LibState to, one to one, and hands to the session listener (app.sdk.session).
 */
public enum e_2 {
    InterfaceStateUnknown,
    InterfaceStateInitDone,
    InterfaceStateDisabled,
    InterfaceStateEnabled,
    InterfaceStateConnected,
    InterfaceStateDisconnected,
    InterfaceStateErrorNotSupported,
    InterfaceStateErrorNotActivated,
    InterfaceStateErrorGeneral
}
