package com.elnorel.elnorel.data.retrofit_api

import com.elnorel.elnorel.model.dto.ScheduledThermostatAutomationTimeResponse
import com.elnorel.elnorel.model.dto.SetThermostatFanModeRequest
import com.elnorel.elnorel.model.dto.SetThermostatInfoRequest
import com.elnorel.elnorel.model.dto.ThermostatAutomationRequest
import com.elnorel.elnorel.model.dto.ThermostatInfo
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Url

/**
 * The thermostat service of a unit. Every call takes its full address, which ThermostatRepository
 * builds from the environment's thermostat host; a schedule is read and written in the same form
 * as it is sent.
 */
interface ThermostatApi {
    @GET
    suspend fun getThermostatInfo(@Url url: String): Response<ThermostatInfo>

    @PUT
    suspend fun updateThermostatInfo(@Url url: String, @Body request: SetThermostatInfoRequest): Response<ThermostatInfo>

    @PUT
    suspend fun updateThermostatFanMode(@Url url: String, @Body request: SetThermostatFanModeRequest): Response<ThermostatInfo>

    @GET
    suspend fun getThermostatAutomationSchedule(@Url url: String): Response<ThermostatAutomationRequest>

    @PUT
    suspend fun updateThermostatAutomationSchedule(@Url url: String, @Body request: ThermostatAutomationRequest): Response<ThermostatAutomationRequest>

    @GET
    suspend fun getNextScheduledThermostatAutomationTime(@Url url: String): Response<ScheduledThermostatAutomationTimeResponse>
}
