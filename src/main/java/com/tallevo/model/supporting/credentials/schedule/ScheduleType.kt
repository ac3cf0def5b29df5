/*
 * Maps schedule-type strings to four singleton kinds, each carrying its lowercase string value.
 */
package com.tallevo.model.supporting.credentials.schedule

import java.util.Locale

sealed class ScheduleType constructor(val value: String) {
    object Always : ScheduleType(ALWAYS)
    object Recurring : ScheduleType(RECURRING)
    object Temporary : ScheduleType(TEMPORARY)
    object Unknown : ScheduleType(UNKNOWN)

    internal companion object {
        const val ALWAYS = "always"
        const val RECURRING = "recurring"
        const val TEMPORARY = "temporary"
        const val UNKNOWN = "unknown"

        /**
         * Case-insensitive and never throws: "RECURRING" gives Recurring, while any unrecognised
         * string gives Unknown.
         */
        fun valueOf(string: String): ScheduleType {
            return when (string.lowercase(Locale.ROOT)) {
                ALWAYS -> Always
                RECURRING -> Recurring
                TEMPORARY -> Temporary
                else -> Unknown
            }
        }
    }
}
