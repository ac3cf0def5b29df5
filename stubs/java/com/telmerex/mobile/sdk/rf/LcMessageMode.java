package com.telmerex.mobile.sdk.rf;

/**
 * Stand-in for the Telmerex mobile SDK core's LC message mode (an internal type of its core, not in
 * the first commit): how an LC message is carried, as dispatch.EventDispatcher maps it to the API's
 * mode.
 */
public enum LcMessageMode {
    PLAIN,
    ENCRYPTED_MACED_FILE_KEYS
}
