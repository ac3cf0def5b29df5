/*
 * Maps a JSON:API "remote_locks" resource, binding snake_case attributes to flags that default to
 * false when absent.
 */
package com.elnorel.elnorel.api

import com.squareup.moshi.Json
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "remote_locks")
data class RemoteLock(
    @field:Json(name = "common_doors")
    var isCommonDoor: Boolean = false,

    @field:Json(name = "unit_doors")
    var isUnitDoor: Boolean = false,

    @field:Json(name = "vk_enabled")
    var isRemoteLockVkEnabled: Boolean? = false
) : TimeRestrictionsDevice()
