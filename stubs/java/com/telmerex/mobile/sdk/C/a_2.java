package com.telmerex.mobile.sdk.C;

import com.telmerex.mobile.sdk.base.BaseSdkException;
import com.telmerex.mobile.sdk.base.ErrorInfo;

/**
 * Stand-in for the Telmerex mobile SDK's session exception (an internal class of its core):
 * the failure of a reader session's operation (app.sdk.session.SessionController),
 * with its error info.
 */
public class a_2 extends BaseSdkException {
    public a_2(ErrorInfo errorInfo) {
        super(errorInfo);
    }

    public a_2(ErrorInfo errorInfo, Throwable cause) {
        super(errorInfo, cause);
    }
}
