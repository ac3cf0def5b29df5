/*
 * Holds an initial offset plus two transitions, each with its time, and is sent to the lock by
 * AdjustTimeZone.
 */
package com.tallevo.ble.connection

data class TimeZoneOffsets(
    val timeZoneOffsetInitial: Byte,
    val timeZoneOffsetTransition1: Byte,
    val timeZoneOffsetTransition2: Byte,
    val transitionTime1: Long,
    val transitionTime2: Long,
)
