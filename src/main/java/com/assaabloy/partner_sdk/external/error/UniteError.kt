/*
 * Lists the fixed error cases the SDK can report, each with a readable message that UniteException
 * passes on as its Throwable message.
 */
package com.assaabloy.partner_sdk.external.error

enum class UniteError(val message: String) {
    FAILED_TO_ENCODE_JSON_OBJECT("Failed to encode JSON object"),
    TIME_OUT_ENCODE_RFID("Timeout while encoding RFID"),
    INVALID_LOCK_TYPE("Invalid lock type"),

    INVALID_STATE("Invalid state"),
    INVALID_TOKEN("Invalid token"),

    LOCK_NOT_IN_ACTIVATED_STATE("Lock Not In Activated State"),
    USER_ID_NOT_AVAILABLE("User ID Not Available"),
    ACCESS_CODE_EMPTY("Access code is empty");

    companion object
}
