/*
 * Carries the lock's reported status, its time, a change flag, a validity flag and the door state.
 * All of these are nullable and read from LockStatus.
 */
package com.tallevo.network.model.lock

import com.google.gson.annotations.SerializedName

data class LockStatus(
    @SerializedName("status") val status: String?,
    @SerializedName("dateTime") val dateTime: String?,
    @SerializedName("isLockStatusChanged") val isLockStatusChanged: Boolean?,
    @SerializedName("valid") val valid: Boolean?,
    @SerializedName("doorState") val doorState: String?,
)
