package com.telmerex.mobile.sdk.model;

/**
 * Stand-in for the Telmerex mobile SDK's registration confirmation method (an internal type of its core, not in the first
 * commit): how a registration is confirmed, as the registration
 * request sends it.
 */
public enum ConfirmationMethod {
    NONE,
    SMS,
    EMAIL
}
