/*
 * Checked exception that carries an ErrorStatus, keeps it for getStatus, and also appends it to
 * the message text.
 */
package com.telmerex.mobile.sdk.api.exception;

import sdk.contract.ErrorStatus;

public class SdkException extends Exception {
    private ErrorStatus status;
    public SdkException (ErrorStatus status) {
        super("TELMEREX Mobile Sdk Exception: "+status);
        this.status = status;
    }
    public ErrorStatus getStatus () {
        return status;
    }
}
