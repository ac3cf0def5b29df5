package com.telmerex.mobile.sdk.common;

/**
 * The channel an incoming lc message came over (Message2); the SDK maps only plain.
 */
public enum ButtonStyles {
    plain
}
