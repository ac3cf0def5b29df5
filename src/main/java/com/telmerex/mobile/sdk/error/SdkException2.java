/*
 * Concrete SDK exception that carries only an ErrorInfo and an optional cause; it passes both to
 * BaseSdkException and returns the inherited ErrorInfo unchanged.
 */
package com.telmerex.mobile.sdk.error;

import com.telmerex.mobile.sdk.base.BaseSdkException;
import com.telmerex.mobile.sdk.base.ErrorInfo;

public class SdkException2 extends BaseSdkException {

    public SdkException2(ErrorInfo errorInfo) {
        super(errorInfo);
    }

    public SdkException2(ErrorInfo errorInfo, Throwable cause) {
        super(errorInfo, cause);
    }


    @Override
    public ErrorInfo getErrorInfo() {
        return super.getErrorInfo();
    }
}
