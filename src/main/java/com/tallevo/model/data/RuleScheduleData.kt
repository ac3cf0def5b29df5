/*
 * Groups the schedule shapes a rule can carry as data classes under one sealed class, with Gson
 * filling each field by its @SerializedName key and leaving null for absent keys. Only
 * AlarmSchedule has behaviour: its two getters split the packed accessTimes string on semicolons
 * and return the text after the last equals sign of the first or last segment.
 */
package com.tallevo.model.data

import com.google.gson.annotations.SerializedName
import com.tallevo.model.credentials.Credential

sealed class RuleScheduleData {

    data class AlarmSchedule(
            @SerializedName("accessType")
            val accessType: String?,
            @SerializedName("accessTimes")
            val accessTimes: String?,
            @SerializedName("accessRecurrence")
            val accessRecurrence: String?,
            @SerializedName("schedule")
            val schedule: String?,
            @SerializedName("areaArm")
            val areaArm: List<String>?,
            @SerializedName("areaDisarm")
            val areaDisarm: List<String>?
    ) {
        /**
         * Gets the "accessEndTime" time from accessTimes
         */
        fun getAccessEndTime(): String? {
            // Without a semicolon the string counts as unparseable and null is returned, even if
            // it holds a single key=value pair.
            if (!accessTimes.isNullOrEmpty() && accessTimes.contains(";")) {
                val endAccessString = accessTimes.split(";")
                if (endAccessString.last().contains("=")) {
                    // With "x=08:00;y=17:00" this returns "17:00"; segments between the first and
                    // last are never read, and a segment with several equals signs yields only the
                    // text after the final one.
                    return endAccessString.last().split("=").last()
                }
            }
            return null
        }

        /**
         * Gets the "accessStartTime" time from accessTimes
         */
        fun getAccessStartTime(): String? {
            if (!accessTimes.isNullOrEmpty() && accessTimes.contains(";")) {
                val startAccessString = accessTimes.split(";")
                // Mirrors getAccessEndTime on the first segment, so "x=08:00;y=17:00" yields
                // "08:00"; a first segment without an equals sign gives null.
                if (startAccessString.first().contains("=")) {
                    return startAccessString.first().split("=").last()
                }
            }
            return null
        }
    }

    data class LockPinCredentialSchedules(
            @SerializedName("accessType")
            val accessType: String?,
            @SerializedName("startTime")
            val startTime: String?,
            @SerializedName("duration")
            val duration: Long?,
            @SerializedName("type")
            val type: String?,
            @SerializedName("schedule")
            val schedule: String?,
            @SerializedName("recurrence")
            val recurrence: String?,
            @SerializedName("iCalSchedule")
            val iCalSchedule: String?,
            @SerializedName("state")
            val state: Credential.State?
    )

    data class OtherSchedules(
            @SerializedName("id")
            val id: String?,
            @SerializedName("accessType")
            val accessType: String?,
            @SerializedName("startTime")
            val startTime: String?,
            @SerializedName("schedule")
            val schedule: String?,
            @SerializedName("duration")
            val duration: Long?,
            @SerializedName("recurrence")
            val recurrence: String?,
            @SerializedName("eventTimeZoneName")
            val eventTimeZoneName: String?
    )
}
