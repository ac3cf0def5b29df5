package com.telmerex.mobile.sdk.status;

/**
 * Stand-in for the Telmerex mobile SDK's security category (an internal type of its core):
 * how the phone protects the SDK's keys, as the registration and device
 * info requests send it (getValue); UNKNOWN is not sent.
 */
public enum HeaderIcons {
    UNKNOWN,
    SW_PROTECTION,
    HW_PROTECTION;

    public String getValue() {
        return name();
    }
}
