/*
 * Models a JSON:API "door_release_requests" resource that has device, unit and user links. Each
 * getResolved method looks its link up in context and returns null when that link is absent. user
 * has a private setter, so only this class can assign it.
 */
package com.elnorel.elnorel.api

import com.squareup.moshi.Json
import java.util.Date
import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "door_release_requests")
data class DoorReleaseRequest(
    var guid: String = "",
    @Json(name = "release_method")
    var method: Door.ReleaseMethod = Door.ReleaseMethod.FRONT_DOOR_VIEW,
    @Json(name = "created_at")
    var createdAt: Date? = null
) : APIResource() {

    var device: HasOne<Device>? = null
    var unit: HasOne<Unit>? = null
    var user: HasOne<User>? = null
        private set

    fun getResolvedDevice(): Device? = device?.get(context)
    fun getResolvedUnit(): Unit? = unit?.get(context)
    fun getResolvedUser(): User? = user?.get(context)
}
