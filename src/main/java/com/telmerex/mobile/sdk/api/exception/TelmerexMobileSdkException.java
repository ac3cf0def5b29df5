package com.telmerex.mobile.sdk.api.exception;

import errors.DoorReleasesDataSource;

public class TelmerexMobileSdkException extends Exception {

    public TelmerexMobileSdkException(DoorReleasesDataSource reason) {
        // String concatenation turns a null reason into the text "null" rather than throwing.
        super("TELMEREX Mobile Sdk Exception: " + reason);
        this.reason = reason;
    }

    /**
     * Contains error cause
     */
    public DoorReleasesDataSource reason;
}
