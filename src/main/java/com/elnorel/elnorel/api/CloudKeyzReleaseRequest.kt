/*
 * Describes a door release request as a JSON:API resource of type door_release_requests, holding
 * its release method and creation time plus links to an access point, unit and user.
 */
package com.elnorel.elnorel.api

import com.squareup.moshi.Json
import java.util.Date
import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "door_release_requests")
data class CloudKeyzReleaseRequest(
        var guid: String = "",
        @Json(name = "release_method") var method: Door.ReleaseMethod = Door.ReleaseMethod.FRONT_DOOR_VIEW,
        @Json(name = "created_at") var createdAt: Date? = null) : APIResource() {
    var access_point: HasOne<APDevice>? = null
    var unit: HasOne<Unit>? = null
    var user: HasOne<User>? = null

    /**
     * Each getter resolves its link against the resource's context and yields null when the link
     * itself is unset.
     */
    val devices get() = access_point?.get(context)
    val resolvedUnit get() = unit?.get(context)
    val resolvedUser get() = user?.get(context)
}
