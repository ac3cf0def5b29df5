/*
 * Carries a user's access to one alarm, as read by Gson: its ID, schedule rules, access level, and
 * optional area and credential lists.
 */
package com.tallevo.model.data.manageduser

import com.google.gson.annotations.SerializedName
import com.tallevo.model.data.RuleScheduleData

/**
 * areaDisarm, areaArm and credentials may be null, which is a different case from an empty list.
 */
data class UserAccessibleAlarmData(
    @field:SerializedName("alarmID")
    val alarmId: String,

    @field:SerializedName("rules")
    val rules: RuleScheduleData.AlarmSchedule,

    @field:SerializedName("accessLevel")
    val accessLevel: String,

    @field:SerializedName("areaDisarm")
    val areaDisarm: List<String>?,

    @field:SerializedName("areaArm")
    val areaArm: List<String>?,

    @field:SerializedName("credentials")
    val credentials: List<UserAccessibleAlarmCredentials>?
)
