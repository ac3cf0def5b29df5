/*
 * BaseSdkException subtype wrapping an ErrorInfo. Its getErrorInfo override returns the superclass
 * value unchanged.
 */
package com.telmerex.mobile.sdk.session;

import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.base.BaseSdkException;

public class SessionState extends BaseSdkException {

    public SessionState(ErrorInfo errorInfo) {
        super(errorInfo);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ErrorInfo getErrorInfo() {
        return super.getErrorInfo();
    }

}
