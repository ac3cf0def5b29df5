/*
 * Retrofit interface for door releases: list a unit's releases 20 per page, fetch one by numeric
 * id, or delete one by string id.
 */
package com.elnorel.elnorel.data.retrofit_api

import com.elnorel.elnorel.model.dto.Door
import moe.banana.jsonapi2.ArrayDocument
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path

interface DoorApi {
    @GET("units/{unitId}/door_releases?page%5Bsize%5D=20")
    fun get(@Path("unitId") unitId: String): Call<ArrayDocument<Door>>

    @DELETE("door_releases/{doorID}")
    fun delete(@Path("doorID") doorID: String): Call<Void>

    /**
     * Overloads get by parameter type: a Long picks this single-item call, and a String picks the
     * unit list.
     */
    @GET("door_releases/{door_release_id}")
    fun get(@Path("door_release_id") doorReleaseId: Long): Call<Door>
}
