package com.telmerex.mobile.sdk.notification;

import com.telmerex.mobile.sdk.common.ErrorInfo;
import com.telmerex.mobile.sdk.common.SdkException;

/**
 * An SdkException subtype holding the given ErrorInfo, with nothing added.
 */
public class NotificationHandler extends SdkException {

    public NotificationHandler(ErrorInfo errorInfo) {
        super(errorInfo);
    }
}
