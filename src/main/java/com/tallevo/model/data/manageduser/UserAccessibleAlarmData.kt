package com.tallevo.model.data.manageduser

import com.google.gson.annotations.SerializedName as NameAlias
import com.tallevo.model.data.RuleScheduleData

/**
 * Area and credential lists are nullable, so absent differs from empty; rules use the
 * alarm-specific schedule type.
 */
data class UserAccessibleAlarmData(
    @field:NameAlias("alarmID")
    val alarmId: String,

    @field:NameAlias("rules")
    val rules: RuleScheduleData.AlarmSchedule,

    @field:NameAlias("accessLevel")
    val accessLevel: String,

    @field:NameAlias("areaDisarm")
    val areaDisarm: List<String>?,

    @field:NameAlias("areaArm")
    val areaArm: List<String>?,

    @field:NameAlias("credentials")
    val credentials: List<UserAccessibleAlarmCredentials>?
)
