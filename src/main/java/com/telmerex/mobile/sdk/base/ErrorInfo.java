package com.telmerex.mobile.sdk.base;

import app.telmerex.model.ResultStatus;

/**
 * The outcome of an SDK operation: the part of the SDK or backend that reported it, and its
 * status (a code and a description). The code's meaning depends on the error type: a ResultCode
 * for CORE_ERROR, a backend result code for the backend types.
 */
public class ErrorInfo {

    public enum ErrorType {
        OK,
        GENERAL_ERROR,
        CORE_ERROR,
        PLUGIN_ERROR,
        BACKEND_ERROR,
        BACKEND_HTTP_ERROR,
        BACKEND_REMOTE_ERROR
    }

    private final ErrorType errorType;
    private final ResultStatus error;

    /**
     * Success: type OK with the status code 0 and "OK".
     */
    public ErrorInfo() {
        this(ErrorType.OK, new ResultStatus());
    }

    public ErrorInfo(ErrorType errorType, ResultStatus error) {
        this.errorType = errorType;
        this.error = error;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public ResultStatus getError() {
        return error;
    }

    public boolean isSuccess() {
        return errorType == ErrorType.OK;
    }

    @Override
    public String toString() {
        return "type: " + errorType + ", " + error;
    }
}
