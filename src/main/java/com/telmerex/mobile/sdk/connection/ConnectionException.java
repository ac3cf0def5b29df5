/*
 * Exception type that hands an ErrorInfo, with or without a cause, straight to BaseSdkException
 * and adds nothing of its own.
 */
package com.telmerex.mobile.sdk.connection;

import com.telmerex.mobile.sdk.base.BaseSdkException;
import com.telmerex.mobile.sdk.base.ErrorInfo;

public final class ConnectionException extends BaseSdkException {

    public ConnectionException(ErrorInfo errorInfo) {
        super(errorInfo);
    }

    public ConnectionException(ErrorInfo errorInfo, Throwable cause) {
        super(errorInfo, cause);
    }


}
