/*
 * Retrofit endpoint that POSTs an elevator call body and returns a Call that has not been
 * executed.
 */
package com.elnorel.elnorel.model.dto

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ElevatorApi {
    @POST("elevator")
    fun unlockElevator(@Body queryBody: ElevatorQueryBody): Call<ElevatorResponse>
}
