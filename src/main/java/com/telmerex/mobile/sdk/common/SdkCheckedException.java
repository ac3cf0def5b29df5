package com.telmerex.mobile.sdk.common;

/**
 * A failure of the SDK's own data handling, such as a file name or id that does not convert.
 */
public class SdkCheckedException extends Exception {
    public SdkCheckedException(String message) {
        super(message);
    }

    public SdkCheckedException(String message, Throwable cause) {
        super(message, cause);
    }

    public SdkCheckedException(Throwable cause) {
        super(cause);
    }
}
