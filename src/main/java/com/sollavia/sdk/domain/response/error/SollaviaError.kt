/*
 * Describes an SDK-level failure as an ErrorType code plus optional text, and is what
 * StartResponse.Error carries.
 */
package com.sollavia.sdk.domain.response.error

import androidx.annotation.Keep

@Keep
data class SollaviaError(
    val type: ErrorType,
    val text: String = ""
) {
    @Keep
    enum class ErrorType {
        SDK_NOT_STARTED,
        NOT_ALLOWED_REQUEST,
        SDK_NOT_REGISTERED,
        INTERNAL_SERVER_ERROR,
        MOBILE_APP_ID_NO_EXISTS,
        GENERAL_ERROR,
        UNEXPECTED_ERROR,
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
        BLE_NOT_SUPPORTED,
        NFC_NOT_SUPPORTED,
        /**
         * Checks for a missing BLE or NFC radio must also match this combined case, since it is a
         * separate constant from the two single ones.
         */
        BLE_NFC_NOT_SUPPORTED,
        UNREGISTER_USER,
        FAIL_ACTIVATING_KEYS,
        FAIL_ACTIVATING_CONFIGURATION_FILES,
        FAIL_DEACTIVATE_CONFIGURATION_FILES,
        FAIL_ACTIVATING_AUDIT_LOGS_FILES,
        FAIL_DEACTIVATING_AUDIT_LOGS_FILES,
    }
}
