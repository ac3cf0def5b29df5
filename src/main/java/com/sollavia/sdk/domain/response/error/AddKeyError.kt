/*
 * Describes an add-key failure as an ErrorType code plus optional free text, which callers can
 * omit when there is no detail to report.
 */
package com.sollavia.sdk.domain.response.error

import androidx.annotation.Keep

@Keep
data class AddKeyError(
    val type: ErrorType,
    val text: String = ""
) {
    /**
     * Declaration order fixes each constant's ordinal, so inserting members shifts the ordinals of
     * any code that relies on them.
     */
    @Keep
    enum class ErrorType {
        NOT_ALLOWED_REQUEST,
        SDK_NOT_REGISTERED,
        INTERNAL_SERVER_ERROR,
        UNEXPECTED_ERROR,
        ALREADY_DEPLOYED,
        FILE_DEFINITION_NOT_EXISTS,
        INCONSISTENT_DATABASE_ENTRY,
        /**
         * OK is among these error codes, so an AddKeyError's type alone does not prove the request
         * failed.
         */
        OK,
        WRONG_PARAMETER,
        NOT_STARTED,
        FILE_NOT_FOUND,
        FILE_IN_WRONG_STATE,
        INTERFACE_NOT_REGISTERED,
        BACKEND_CONFIG_ERROR,
        BACKEND_COMMUNICATION_ERROR,
        LC_MESSAGE_QUEUE_FULL,
        LC_MESSAGE_QUEUE_BACKEND_FULL,
        PASSWORD_QUEUE_FULL,
        DEVICE_STORAGE_FULL,
        SDK_NOT_STARTED,
        GENERAL_ERROR,
        UNREGISTER_USER,
        DIGITAL_KEY_NOT_FOUND,
    }
}
