/*
 * Exception that pairs an ErrorInfo with a detail string; the ErrorInfo and optional cause go to
 * the superclass, and the detail stays in this class's package-private field.
 */
package com.telmerex.mobile.sdk.error;

import com.telmerex.mobile.sdk.base.ErrorInfo;

public class MessageSdkException extends AbstractSdkException {

    String detail;

    public MessageSdkException(ErrorInfo errorInfo, String detail) {
        super(errorInfo);
        this.detail = detail;
    }

    public MessageSdkException(ErrorInfo errorInfo, String detail, Throwable cause) {
        super(errorInfo, cause);
        this.detail = detail;
    }

    @Override
    public ErrorInfo getErrorInfo() {
        return super.getErrorInfo();
    }
}
