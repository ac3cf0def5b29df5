package com.telmerex.mobile.sdk.types;

/**
 * Stand-in for the Telmerex mobile SDK's push type (an internal type of its core):
 * how the backend reaches the phone, as the registration and device info
 * requests send it (getValue); NONE is not sent.
 */
public enum BluenetProtocol {
    NONE,
    FCM;

    public String getValue() {
        return name();
    }
}
