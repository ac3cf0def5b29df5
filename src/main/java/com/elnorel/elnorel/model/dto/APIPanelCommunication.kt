/*
 * Retrofit interface that posts the same PanelCommunicationBody to five notification endpoints.
 * Each returns Call<Void>, so callers see only the response status, and nothing is sent until the
 * Call is executed or enqueued.
 */
package com.elnorel.elnorel.model.dto

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface APIPanelCommunication {


    @POST("/v3/notifications/is_active")
    fun isActive(@Body body: PanelCommunicationBody): Call<Void>

    @POST("/v3/notifications/open_door")
    fun openDoor(@Body body: PanelCommunicationBody): Call<Void>

    @POST("/v3/notifications/toggle_camera")
    fun toggleCamera(@Body body: PanelCommunicationBody): Call<Void>

    @POST("/v3/notifications/call_accepted")
    fun accepted(@Body body: PanelCommunicationBody): Call<Void>

    @POST("/v3/notifications/call_ended")
    fun ended(@Body body: PanelCommunicationBody): Call<Void>
}
