package com.tallevo.model.data.manageduser

import com.google.gson.annotations.SerializedName as NameAlias

/**
 * Device lists are non-nullable, while alarm is nullable and may be absent.
 */
data class ManagedUserData(
    @field:NameAlias("locks")
    val locks: List<UserAccessibleLockData>,

    @field:NameAlias("doorbells")
    val doorbells: List<UserAccessibleDoorbellData>,

    @field:NameAlias("waSystems")
    val waSystems: List<UserAccessibleWASystemData>,

    @field:NameAlias("alarm")
    val alarm: UserAccessibleAlarmData?
)
