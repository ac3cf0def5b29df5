/*
 * Groups a house user's rule schedules by kind, each optional; waSystemSchedules and
 * otherSchedules share the OtherSchedules type, and the alarm entry is a single schedule rather
 * than a list.
 */
package com.tallevo.model.data

import com.google.gson.annotations.SerializedName

data class HouseUserRulesData (
        @SerializedName("lockPinCredentialSchedules") val lockPinCredentialsSchedule: List<RuleScheduleData.LockPinCredentialSchedules>?,
        @SerializedName("waSystemSchedules") val waSystemSchedules: List<RuleScheduleData.OtherSchedules>?,
        @SerializedName("alarmSchedule") val alarmSchedules: RuleScheduleData.AlarmSchedule?,
        @SerializedName("otherSchedules") val otherSchedules: List<RuleScheduleData.OtherSchedules>?
)
