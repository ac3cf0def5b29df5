/*
 * An open exception type carrying an error category and a string resource for user-facing text,
 * which defaults to a fallback message. It also holds an optional status code and wraps an
 * optional cause.
 */
package com.elnorel.elnorel.model.domain

import androidx.compose.runtime.internal.StabilityInferred
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.legacy.errors.BmxErrorType

@StabilityInferred(parameters = 0)
open class BmxError(
    val errorType: BmxErrorType,
    val messageResId: Int = R.string.ui_error_message_fallback,
    private val errorDescription: String? = null,
    val statusCode: Int? = null,
    cause: Throwable? = null,
) : Exception(cause) {
}
