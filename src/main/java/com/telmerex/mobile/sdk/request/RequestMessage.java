/*
 * Exception that holds one ErrorInfo, with a pass-through getErrorInfo override and no constructor
 * taking a cause.
 */
package com.telmerex.mobile.sdk.request;

import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.base.BaseSdkException;

public class RequestMessage extends BaseSdkException {
    public RequestMessage(ErrorInfo errorInfo) {
        super(errorInfo);
    }

    @Override
    public ErrorInfo getErrorInfo() {
        return super.getErrorInfo();
    }
}
