package com.telmerex.mobile.sdk.api.types;

/**
 * How a message to a reader is protected.
 */
public enum LcMessageMode {
    PLAIN,
    ENCRYPTED_MACED_FILE_KEYS
}
