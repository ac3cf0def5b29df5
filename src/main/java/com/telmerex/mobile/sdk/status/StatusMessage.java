/*
 * Exception carrying one ErrorInfo; its getErrorInfo override only returns what BaseSdkException
 * holds.
 */
package com.telmerex.mobile.sdk.status;

import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.base.BaseSdkException;

public class StatusMessage extends BaseSdkException {
    public StatusMessage(ErrorInfo errorInfo) {
        super(errorInfo);
    }

    @Override
    public ErrorInfo getErrorInfo() {
        return super.getErrorInfo();
    }
}
