/*
 * Exception built from an ErrorInfo alone, with no constructor that takes a cause.
 */
package com.telmerex.mobile.sdk.failure;

import com.telmerex.mobile.sdk.base.BaseSdkException;
import com.telmerex.mobile.sdk.base.ErrorInfo;

public class FailureException extends BaseSdkException {
    public FailureException(ErrorInfo errorInfo) {
        super(errorInfo);
    }
}
