package com.telmerex.mobile.sdk.error;

import com.telmerex.mobile.sdk.base.BaseSdkException;
import com.telmerex.mobile.sdk.base.ErrorInfo;

/**
 * Stand-in for the Telmerex mobile SDK's conversion failure (an internal class of its core):
 * text that core.ErrorFactory can't turn into the bytes that the plugin is
 * given (the SDK version, the device id), with its error info, as core.SdkCoreFunctions catches it.
 */
public class ConversionException extends BaseSdkException {
    public ConversionException(ErrorInfo errorInfo) {
        super(errorInfo);
    }
}
