package com.telmerex.mobile.sdk.api.types;

/**
 * The radio interfaces over which the SDK talks to readers.
 */
public enum RfInterface {
    BLE_PERIPHERAL,
    BLE_CENTRAL,
    NFC_HCE
}
