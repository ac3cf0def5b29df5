/*
 * BaseSdkException subtype wrapping an ErrorInfo. Its getErrorInfo override returns the superclass
 * value unchanged.
 */
package com.telmerex.mobile.sdk.push;

import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.base.BaseSdkException;

public class PushSessionState extends BaseSdkException {

    public PushSessionState(ErrorInfo errorInfo) {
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
