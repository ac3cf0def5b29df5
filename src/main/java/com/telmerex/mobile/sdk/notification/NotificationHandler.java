package com.telmerex.mobile.sdk.notification;

import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.base.BaseSdkException;

/**
 * A BaseSdkException subtype holding the given ErrorInfo, with nothing added.
 */
public class NotificationHandler extends BaseSdkException {

    public NotificationHandler(ErrorInfo errorInfo) {
        super(errorInfo);
    }
}
