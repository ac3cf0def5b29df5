package com.telmerex.mobile.sdk.F;

import com.telmerex.mobile.sdk.base.ErrorInfo;

/**
 * Stand-in for the Telmerex mobile SDK's error response (an internal exception of its core):
 * an unchecked failure that carries its own error info (a()), which the backend
 * handlers pass on unchanged (http2.SdkUtils.fromErrorResponse, BaseResponseHandler.checkResponse).
 */
public class m_2 extends RuntimeException {
    private final ErrorInfo errorInfo;

    public m_2(ErrorInfo errorInfo) {
        super(String.valueOf(errorInfo));
        this.errorInfo = errorInfo;
    }

    public ErrorInfo a() {
        return errorInfo;
    }
}
