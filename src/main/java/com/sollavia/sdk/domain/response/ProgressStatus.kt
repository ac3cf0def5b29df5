/*
 * Holds a progress value with current and total counts, each possibly null.
 */
package com.sollavia.sdk.domain.response

import androidx.annotation.Keep

@Keep
data class ProgressStatus(
    val progress: Int?,
    val currentCount: Int?,
    val totalCount: Int?
)
