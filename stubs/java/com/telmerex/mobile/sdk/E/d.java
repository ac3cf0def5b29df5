package com.telmerex.mobile.sdk.E;

/**
 * Stand-in for the Telmerex mobile SDK's radio interface type (an internal type of its core):
 * the interfaces that app.nfc.InterfaceManager keeps a session for (the LC
 * file commands, BLE peripheral, BLE central, NFC card emulation) and that
 * app.ble3.InterfaceController maps the radio libraries' sources to; the reader session
 * interfaces (app.sdk.session) hand it on.
 */
public enum d {
    UNKNOWN,
    LC,
    BLE_PERIPHERAL,
    BLE_CENTRAL,
    HCE
}
