/*
 * Error log entry; text defaults to empty and date to creation time.
 */
package com.sollavia.sdk.domain.logs

import androidx.annotation.Keep
import java.util.Date

@Keep
data class ErrorModel(
    val className: String,
    val function: String,
    val type: String,
    val text: String = "",
    override var date: Date = Date()
) : BaseLog()
