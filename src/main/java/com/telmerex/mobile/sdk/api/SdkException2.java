/*
 * Exception that carries an ErrorInfo, with or without a cause, and hands both straight to
 * BaseSdkException unchanged.
 */
package com.telmerex.mobile.sdk.api;

import com.telmerex.mobile.sdk.base.BaseSdkException;
import com.telmerex.mobile.sdk.base.ErrorInfo;

public class SdkException2 extends BaseSdkException {
    public SdkException2(ErrorInfo errorInfo) {
        super(errorInfo);
    }

    public SdkException2(ErrorInfo errorInfo, Throwable throwable) {
        super(errorInfo, throwable);
    }
}
