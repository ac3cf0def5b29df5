package com.tallevo.model.data

import com.google.gson.annotations.SerializedName as NameAlias
import java.util.Date

/**
 * Response for get lock info
 */
data class LockInfoResponse(
    @field:NameAlias("LockID")
    val lockId: String?,
    @field:NameAlias("LockName")
    val lockName: String?,
    @field:NameAlias("Type")
    val type: String?,
    @field:NameAlias("Updated")
    val updated: Date?,
    @field:NameAlias("Created")
    val created: Date?,
    @field:NameAlias("houseId")
    val houseId: String?
)
