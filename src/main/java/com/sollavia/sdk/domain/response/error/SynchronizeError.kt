/*
 * Carries the outcome of a synchronize call as an ErrorType plus optional text that defaults to an
 * empty string; the enum includes OK, so an instance can report success as well as failure.
 */
package com.sollavia.sdk.domain.response.error

import androidx.annotation.Keep

@Keep
data class SynchronizeError(

	@Keep
    val type: ErrorType,

	@Keep
	val text: String = ""
){
	@Keep
	enum class ErrorType {
		NOT_ALLOWED_REQUEST,
		SDK_NOT_REGISTERED,
		INTERNAL_SERVER_ERROR,
		MOBILE_APP_LOST_OR_INVALID,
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
		SDK_NOT_STARTED,
		GENERAL_ERROR,
		UNREGISTER_USER,
		OFFLINE_BLOCK,
		OFFLINE_WARNING,
	}
}
