package com.telmerex.mobile.sdk.api.types;

/**
 * The operation mode a reader announces when it is found.
 */
public enum ReaderOperationMode {
    UNKNOWN,
    CONNECTABLE,
    SLEEP
}
