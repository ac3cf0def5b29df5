package com.telmerex.mobile.sdk.F;

import com.telmerex.mobile.sdk.base.ErrorInfo;

/**
 * Stand-in for the Telmerex mobile SDK's store failure (an internal exception of its core):
 * an error response (m_2) that the SDK's stores and listeners raise.
 */
public class l_2 extends m_2 {
    public l_2(ErrorInfo errorInfo) {
        super(errorInfo);
    }
}
