package com.tallevo.model.data

import com.google.gson.annotations.SerializedName as NameAlias
import com.tallevo.model.credentials.Credential

sealed class RuleScheduleData {

    data class AlarmSchedule(
            @NameAlias("accessType")
            val accessType: String?,
            @NameAlias("accessTimes")
            val accessTimes: String?,
            @NameAlias("accessRecurrence")
            val accessRecurrence: String?,
            @NameAlias("schedule")
            val schedule: String?,
            @NameAlias("areaArm")
            val areaArm: List<String>?,
            @NameAlias("areaDisarm")
            val areaDisarm: List<String>?
    ) {
        /**
         * Gets the "accessEndTime" time from accessTimes
         */
        fun getAccessEndTime(): String? {
            // Returns null unless accessTimes contains at least one ";", so a lone "key=value"
            // pair gives nothing.
            if (!accessTimes.isNullOrEmpty() && accessTimes.contains(";")) {
                val endAccessString = accessTimes.split(";")
                if (endAccessString.last().contains("=")) {
                    // Keeps only the text after the last "=" of the last segment; for example,
                    // "a=10:00;b=18:00" gives "18:00".
                    return endAccessString.last().split("=").last()
                }
            }
            return null
        }

        /**
         * Gets the "accessStartTime" time from accessTimes
         */
        fun getAccessStartTime(): String? {
            // Has the same ";" requirement as getAccessEndTime; without it the result is null.
            if (!accessTimes.isNullOrEmpty() && accessTimes.contains(";")) {
                val startAccessString = accessTimes.split(";")
                if (startAccessString.first().contains("=")) {
                    // Reads the first segment, so "a=10:00;b=18:00" gives "10:00". If a segment
                    // has several "=", only the text after the last one is kept.
                    return startAccessString.first().split("=").last()
                }
            }
            return null
        }
    }

    data class LockPinCredentialSchedules(
            @NameAlias("accessType")
            val accessType: String?,
            @NameAlias("startTime")
            val startTime: String?,
            @NameAlias("duration")
            val duration: Long?,
            @NameAlias("type")
            val type: String?,
            @NameAlias("schedule")
            val schedule: String?,
            @NameAlias("recurrence")
            val recurrence: String?,
            @NameAlias("iCalSchedule")
            val iCalSchedule: String?,
            @NameAlias("state")
            val state: Credential.State?
    )

    data class OtherSchedules(
            @NameAlias("id")
            val id: String?,
            @NameAlias("accessType")
            val accessType: String?,
            @NameAlias("startTime")
            val startTime: String?,
            @NameAlias("schedule")
            val schedule: String?,
            @NameAlias("duration")
            val duration: Long?,
            @NameAlias("recurrence")
            val recurrence: String?,
            @NameAlias("eventTimeZoneName")
            val eventTimeZoneName: String?
    )
}
