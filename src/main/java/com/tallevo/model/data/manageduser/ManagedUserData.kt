/*
 * Groups one managed user's accessible locks, doorbells, waSystems and alarm, filled from a single
 * JSON object by Gson.
 */
package com.tallevo.model.data.manageduser

import com.google.gson.annotations.SerializedName

/**
 * Only alarm is declared nullable; the three device lists are declared non-null.
 */
data class ManagedUserData(
    @field:SerializedName("locks")
    val locks: List<UserAccessibleLockData>,

    @field:SerializedName("doorbells")
    val doorbells: List<UserAccessibleDoorbellData>,

    @field:SerializedName("waSystems")
    val waSystems: List<UserAccessibleWASystemData>,

    @field:SerializedName("alarm")
    val alarm: UserAccessibleAlarmData?
)
