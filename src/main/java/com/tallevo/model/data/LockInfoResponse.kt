package com.tallevo.model.data

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Response for get lock info
 */
data class LockInfoResponse(
    @field:SerializedName("LockID")
    val lockId: String?,
    @field:SerializedName("LockName")
    val lockName: String?,
    @field:SerializedName("Type")
    val type: String?,
    @field:SerializedName("Updated")
    val updated: Date?,
    @field:SerializedName("Created")
    val created: Date?,
    @field:SerializedName("houseId")
    val houseId: String?
)
