package com.telmerex.mobile.sdk.E;

/**
 * Stand-in for the Telmerex mobile SDK's addressing mode of a service on a radio interface (an
 * internal type of its core): how a reader addresses the service, by
 * project id or by mobile app id, as app.ble3.InterfaceController maps it to and from the radio
 * libraries' AddressingMode2; the reader session interfaces (app.sdk.session) hand it on.
 */
public enum a_2 {
    ProjectIdMode,
    MobileAppIdMode,
    Unknown
}
