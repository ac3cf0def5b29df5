/*
 * Exception that wraps an ErrorInfo; getErrorInfo is overridden but only returns the superclass
 * value, so nothing changes.
 */
package com.telmerex.mobile.sdk.notification2;

import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.base.BaseSdkException;

public class NotificationMessage extends BaseSdkException {
    public NotificationMessage(ErrorInfo errorInfo) {
        super(errorInfo);
    }

    @Override
    public ErrorInfo getErrorInfo() {
        return super.getErrorInfo();
    }
}
