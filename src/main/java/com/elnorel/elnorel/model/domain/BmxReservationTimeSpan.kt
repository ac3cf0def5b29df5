/*
 * A plain value holder for a span's Long start and end plus one Boolean flag; @Keep stops
 * shrinkers from removing it.
 */
package com.elnorel.elnorel.model.domain

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

@Keep
@StabilityInferred(parameters = 1)
data class BmxReservationTimeSpan(
    val startTime: Long,
    val endTime: Long,
    val blocksNormalAccess: Boolean
    )
