/*
 * An exception that carries an error type and a string resource for the UI message; when no
 * resource is given, it defaults to the fallback message.
 */
package com.elnorel.elnorel.domain.model

import androidx.annotation.StringRes

import com.elnorel.elnorel.R
import com.elnorel.elnorel.sys.errors.BmxErrorType

open class BmxError(
    val errorType: BmxErrorType,
    @StringRes val messageRes: Int = R.string.ui_error_message_fallback,
    message: String? = null,
    cause: Throwable? = null,
) : Exception(message, cause) {
}
