/*
 * StatusException subtype built only from an ErrorInfo, with an optional cause, so any catch of
 * StatusException also catches it; the byte constructors are not offered.
 */
package com.telmerex.mobile.sdk.storage;

import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.status.StatusException;

public class CertificateException2 extends StatusException {
    public CertificateException2(ErrorInfo errorInfo) {
        super(errorInfo);
    }

    public CertificateException2(ErrorInfo errorInfo, Throwable throwable) {
        super(errorInfo, throwable);
    }

    @Override
    public ErrorInfo getErrorInfo() {
        return super.getErrorInfo();
    }
}
