package com.elnorel.elnorel.data.retrofit_api

import com.elnorel.elnorel.model.dto.VehicleMake
import retrofit2.http.GET

/** The vehicle makes that the vehicle editor offers, on the REST API. */
interface VehicleApi {
    @GET("/mobile/v3/vehicle_makes")
    suspend fun getVehicleMakes(): List<VehicleMake>
}
