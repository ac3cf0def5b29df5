package com.telmerex.mobile.sdk.types;

/**
 * Stand-in for the Telmerex mobile SDK's OS type (an internal type of its core):
 * the phone's OS as the registration and device info requests send it
 * (getValue); NONE is not sent.
 */
public enum OsType {
    NONE,
    ANDROID,
    IOS;

    public String getValue() {
        return name();
    }
}
