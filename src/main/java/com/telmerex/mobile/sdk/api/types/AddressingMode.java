package com.telmerex.mobile.sdk.api.types;

/**
 * Whether a reader addresses the SDK by the project id or by the mobile app id.
 */
public enum AddressingMode {
    LC_PROJECT_ID,
    LC_MOBILE_APP_ID
}
