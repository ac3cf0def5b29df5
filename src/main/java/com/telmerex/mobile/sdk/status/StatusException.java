/*
 * Exception that takes an ErrorInfo directly, or builds one from a single status byte as a
 * CORE_ERROR whose ResultStatus carries that byte and a message naming it. The one-argument byte
 * constructor chains to the two-argument one with a null cause.
 */
package com.telmerex.mobile.sdk.status;

import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.base.BaseSdkException;

import app.telmerex.model.ResultStatus;

public class StatusException extends BaseSdkException {
    public StatusException(ErrorInfo errorInfo) {
        super(errorInfo);
    }

    public StatusException(ErrorInfo errorInfo, Throwable throwable) {
        super(errorInfo, throwable);
    }

    /**
     * A status byte of the secure channel (channel.SecureChannel), as a core error with that code.
     */
    public StatusException(byte status) {
        this(status, null);
    }

    public StatusException(byte status, Throwable throwable) {
        // String concatenation prints the byte as signed decimal, e.g. (byte) 0x85 gives "secure
        // channel status -123".
        super(new ErrorInfo(ErrorInfo.ErrorType.CORE_ERROR, new ResultStatus(status, "secure channel status " + status)), throwable);
    }

    @Override
    public ErrorInfo getErrorInfo() {
        return super.getErrorInfo();
    }
}
