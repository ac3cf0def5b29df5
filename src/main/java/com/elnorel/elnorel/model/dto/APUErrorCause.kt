/*
 * Maps the error-cause strings the unlock service returns to enum entries, each paired with a
 * string resource for showing the error. Parsing goes through fromValue, which never fails.
 */
package com.elnorel.elnorel.model.dto

import androidx.annotation.StringRes
import com.elnorel.elnorel.R

enum class APUErrorCause(
    val errorCause: String,
    @StringRes val messageRes: Int,
) {
    /**
     * UNKNOWN_ERROR and BACKEND_DOWN share one message, so users see the same text for both.
     */
    UNKNOWN_ERROR("unknown-error", R.string.support_error_working_onit),
    BACKEND_DOWN("backend-down", R.string.support_error_working_onit),
    INVALID_ENV_OR_PARAMS("invalid-env-or-params", R.string.apu_error_invalid_env_or_params),
    METHOD_DISABLED("method-disabled", R.string.apu_error_method_disabled),
    USER_NOT_AUTHORIZED_RESOURCE("user-not-authorized-resource", R.string.apu_error_user_not_authorized_resource),
    USER_NOT_ALLOWED_RESOURCE("user-not-allowed-resource", R.string.apu_error_user_not_allowed_resource),
    ACCESS_POINT_CURRENTLY_RESERVED("access-point-currently-reserved", R.string.apu_error_access_point_currently_reserved),
    ACCESS_POINT_NOT_FOUND("access-point-not-found", R.string.apu_error_access_point_not_found),
    TENANT_NOT_FOUND("tenant-not-found", R.string.apu_error_tenant_not_found),
    REMOTE_LOCK_NOT_FOUND("remote-lock-not-found", R.string.apu_error_remote_lock_not_found),
    NO_DEVICES_ONLINE("no-devices-online", R.string.apu_error_no_devices_online);

    companion object {
        /**
         * Scans entries for an exact, case-sensitive match. For example, "backend-down" gives
         * BACKEND_DOWN, while "Backend-Down" or any unlisted string falls back to UNKNOWN_ERROR
         * rather than returning null.
         */
        fun fromValue(value: String) = entries.firstOrNull { it.errorCause == value } ?: UNKNOWN_ERROR
    }
}
