package com.telmerex.mobile.sdk.status;

import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.base.BaseSdkException;

/**
 * Parent of CertificateException2, so a catch of StatusException also catches storage failures.
 */
public class StatusException extends BaseSdkException {
    public StatusException(ErrorInfo errorInfo) {
        super(errorInfo);
    }

    /**
     * Use this form to keep the underlying throwable as the cause.
     */
    public StatusException(ErrorInfo errorInfo, Throwable throwable) {
        super(errorInfo, throwable);
    }

    @Override
    public ErrorInfo getErrorInfo() {
        return super.getErrorInfo();
    }
}
