package com.telmerex.mobile.sdk.transport;

/**
 * Stand-in for the Telmerex mobile SDK's transport error (an internal enum of its core, not in the
 * first commit): why a BLE session failed, as ble3.DeviceConnector reports it.
 */
public enum TransportError {
    Timeout,
    AbortByApp,
    GeneralError
}
