/*
 * Wraps an ErrorInfo as a checked exception whose message is that info's text.
 */
package com.telmerex.mobile.sdk.base;

/**
 * An SDK failure that carries the ErrorInfo describing it.
 */
public class BaseSdkException extends Exception {
    private final ErrorInfo errorInfo;

    public BaseSdkException(ErrorInfo errorInfo) {
        // String.valueOf makes a null ErrorInfo give the message "null" instead of throwing.
        super(String.valueOf(errorInfo));
        this.errorInfo = errorInfo;
    }

    public BaseSdkException(ErrorInfo errorInfo, Throwable cause) {
        super(String.valueOf(errorInfo), cause);
        this.errorInfo = errorInfo;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }
}
