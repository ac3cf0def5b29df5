/*
 * Carries the outcome built by toRegisterError: an ErrorType naming the case and a text, which
 * that mapper sets on every value it builds even though the text defaults to empty.
 */
package com.sollavia.sdk.domain.response.error

import androidx.annotation.Keep

@Keep
data class RegisterError(
    val type: ErrorType,
    val text: String = "",
) {

    /**
     * Specifies a desired error status
     */
    @Keep
    enum class ErrorType {
        /**
         * Enum ordinals follow declaration order, so inserting or reordering constants changes any
         * ordinal-based value. OK is also a member, so holding a RegisterError does not by itself
         * mean failure.
         */
        NOT_ALLOWED_REQUEST,
        SDK_NOT_REGISTERED,
        INTERNAL_SERVER_ERROR,
        MISSING_PARAMETERS,
        MOBILE_APP_ID_NO_EXISTS,
        EMAIL_IS_NOT_VALID,
        PARAMETERS_INVALID,
        CUSTOM_REGISTRATION_ERROR,
        SMS_TOKEN_COULD_NOT_BE_SENT,
        EMAIL_TOKEN_COULD_NOT_BE_SENT,
        GENERAL_ERROR,
        WRONG_TOKEN_PROVIDER,
        INIT_REGISTRATION_NOT_FOUND,
        TOO_MANY_WRONG_REG_ATTEMPTS,
        UNEXPECTED_ERROR,

        // SDK Error
        OK,
        WRONG_PARAMETER,
        NOT_STARTED,
        FILE_NOT_FOUND,
        FILE_IN_WRONG_STATE,
        INTERFACE_NOT_ACTIVE,
        INTERFACE_OVERLOAD,
        INTERFACE_NOT_HW_ENABLED,
        INTERFACE_NOT_REGISTERED,
        BACKEND_CONFIG_ERROR,
        BACKEND_COMMUNICATION_ERROR,
        LC_MESSAGE_QUEUE_FULL,
        LC_MESSAGE_QUEUE_BACKEND_FULL,
        PASSWORD_QUEUE_FULL,
        DEVICE_STORAGE_FULL,

        ALREADY_REGISTERED,
        SDK_NOT_STARTED,
    }
}
