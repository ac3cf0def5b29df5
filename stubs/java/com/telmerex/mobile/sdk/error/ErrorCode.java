package com.telmerex.mobile.sdk.error;

/**
 * Stand-in for the Telmerex mobile SDK's LC file command error codes (an internal type of its
 * core): the codes that the LC file commands (app.filecommand,
 * app.nfc.OperationHandler) answer a request with (app.nfc.ResponseFactory).
 */
public enum ErrorCode {
    GENERAL_ERROR,
    INVALID_PARAMETER,
    WRONG_API_VERSION,
    UNKNOWN_OPERATION,
    FILE_NOT_FOUND,
    FILE_SAVE_ERROR,
    FILE_WRONG_PRECONDITION,
    INVALID_MAIN_OR_SUBFILE_USAGE
}
