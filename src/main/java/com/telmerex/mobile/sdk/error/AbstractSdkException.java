/*
 * Abstract base for SDK exceptions that carry an ErrorInfo; both constructors pass it, with an
 * optional cause, to BaseSdkException, and the getter returns the inherited value.
 */
package com.telmerex.mobile.sdk.error;

import com.telmerex.mobile.sdk.base.ErrorInfo;

public abstract class AbstractSdkException extends  com.telmerex.mobile.sdk.base.BaseSdkException {
    public AbstractSdkException(ErrorInfo errorInfo) {
        super(errorInfo);
    }


    public AbstractSdkException(ErrorInfo errorInfo, Throwable cause) {
        super(errorInfo, cause);
    }

    @Override
    public ErrorInfo getErrorInfo() {
        return super.getErrorInfo();
    }
}
