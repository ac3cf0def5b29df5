package com.telmerex.mobile.sdk.error;

/**
 * Stand-in for the Telmerex mobile SDK's LC file command failure (an internal class of its core):
 * an error code with a description, or with the bytes that it concerns
 * (a file's name or precondition, the current file data), as app.nfc.ResponseFactory answers it.
 */
public class SdkException extends Exception {
    private final ErrorCode errorCode;
    private final byte[] data;

    public SdkException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
        this.data = null;
    }

    public SdkException(ErrorCode errorCode, byte[] data) {
        super(errorCode.name());
        this.errorCode = errorCode;
        this.data = data == null ? null : data.clone();
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public byte[] getData() {
        return data == null ? null : data.clone();
    }
}
