/*
 * Wraps the thermostat HTTP endpoints for one building unit, returning each outcome as a Result
 * and caching the latest thermostat info or schedule in state flows that screens can collect.
 * Every call reads the current environment to pick a base URL, appends a path built from the
 * building and unit ids, and calls ThermostatApi with that full URL. A 2xx response with a body
 * becomes success, while a null body, a non-2xx status or an IOException becomes failure; any
 * other exception reaches the caller. The info-returning calls share one flow and the schedule
 * calls share the other, so each flow holds whichever response arrived last.
 */
package com.elnorel.elnorel.data.repository

import com.elnorel.elnorel.data.retrofit_api.ThermostatApi
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import com.elnorel.elnorel.model.domain.ThermostatAutomation
import com.elnorel.elnorel.model.domain.ThermostatFanMode
import com.elnorel.elnorel.model.domain.toAutomations
import com.elnorel.elnorel.model.dto.ScheduledThermostatAutomationTimeResponse
import com.elnorel.elnorel.model.dto.SetThermostatFanModeRequest
import com.elnorel.elnorel.model.dto.SetThermostatInfoRequest
import com.elnorel.elnorel.model.dto.ThermostatAutomationRequest
import com.elnorel.elnorel.model.dto.ThermostatInfo
import app.camera.EnvironmentProvider
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import analytics.events.getJsonStringField

class ThermostatRepository(
    private val thermostatApi: ThermostatApi,
    private val environmentProvider: EnvironmentProvider
) {
    /**
     * Stays null until the first successful info response; nothing here resets it to null.
     */
    private val thermostatInfoState = MutableStateFlow<ThermostatInfo?>(null)
    /**
     * Starts empty, so an empty list cannot tell "not loaded yet" from "server returned no
     * automations".
     */
    private val scheduleState = MutableStateFlow<List<ThermostatAutomation>>(emptyList())

    /**
     * Read-only views; only this class's methods write to the backing flows.
     */
    val thermostatInfoFlow: StateFlow<ThermostatInfo?> = thermostatInfoState.asStateFlow()
    val scheduleFlow: StateFlow<List<ThermostatAutomation>> = scheduleState.asStateFlow()

    /**
     * The environment is read on each request, so a change takes effect on the next call; TEST and
     * SANDBOX get their own hosts and any other value, including an account type added later,
     * falls through to the production host.
     */
    private fun resolveBaseUrl(): String {
        return when (environmentProvider.getEnvironment()) {
            AccountType.TEST -> "https://api.thermostat.dev.example"
            AccountType.SANDBOX -> "https://api.thermostat.staging.example"
            else -> "https://api.thermostat.prod.example"
        }
    }

    /**
     * The result type is nullable, but a null body is turned into a failure, so success never
     * carries null here.
     */
    suspend fun getNextScheduledThermostatAutomationTime(buildingId: String, unitId: String): Result<ScheduledThermostatAutomationTimeResponse?> {
        return try {
            val baseUrl = resolveBaseUrl()
            val fullUrl = "$baseUrl/buildings/$buildingId/units/$unitId/thermostat/schedule/next"
            val response = thermostatApi.getNextScheduledThermostatAutomationTime(url = fullUrl)
            if (response.isSuccessful) {
                val nextAutomationTime = response.body()
                if (nextAutomationTime != null) {
                    Result.success(nextAutomationTime)
                } else {
                    // A successful status with no body, such as a 204, is reported as a failure.
                    Result.failure(Exception("Next scheduled thermostat automation time is null"))
                }
            } else {
                Result.failure(Exception(response.message()))
            }
        } catch (e: IOException) {
            // Only IOException is caught, so coroutine cancellation and parsing errors escape this
            // try and reach the caller.
            Result.failure(e)
        }
    }

    suspend fun getThermostatInfo(buildingId: String, unitId: String): Result<ThermostatInfo?> {
        return try {
            val baseUrl = resolveBaseUrl()
            val fullUrl = "$baseUrl/buildings/$buildingId/units/$unitId/thermostat"
            val response = thermostatApi.getThermostatInfo(url = fullUrl)
            if (response.isSuccessful) {
                val thermostatInfo = response.body()
                if (thermostatInfo != null) {
                    // The cache is updated before the Result is returned, so collectors see the
                    // new value by the time the caller handles success; a StateFlow skips values
                    // equal to the current one, so an identical response does not re-notify
                    // collectors.
                    thermostatInfoState.emit(thermostatInfo)
                    Result.success(thermostatInfo)
                } else {
                    Result.failure(Exception("Thermostat info is null"))
                }
            } else {
                Result.failure(Exception(response.message()))
            }
        } catch (e: IOException) {
            Result.failure(e)
        }
    }

    suspend fun getThermostatSchedule(buildingId: String, unitId: String): Result<List<ThermostatAutomation>> {
        return try {
            val baseUrl = resolveBaseUrl()
            val fullUrl = "$baseUrl/buildings/$buildingId/units/$unitId/thermostat/schedule"
            val response = thermostatApi.getThermostatAutomationSchedule(url = fullUrl)
            if (response.isSuccessful) {
                val scheduleInfo = response.body()
                if (scheduleInfo != null) {
                    // The converted list is built once and the same list is both cached and
                    // returned.
                    val automations = scheduleInfo.toAutomations()
                    scheduleState.emit(automations)
                    Result.success(automations)
                } else {
                    Result.failure(Exception("Thermostat schedule info is null"))
                }
            } else {
                Result.failure(Exception(response.message()))
            }
        } catch (e: IOException) {
            Result.failure(e)
        }
    }

    /**
     * The server answers with the full thermostat info after the change, and that response
     * replaces the cached info, so the fan mode shown comes from the server rather than from the
     * requested mode.
     */
    suspend fun setThermostatFanMode(buildingId: String, unitId: String, mode: ThermostatFanMode): Result<ThermostatInfo> {
        return try {
            val baseUrl = resolveBaseUrl()
            val fullUrl = "$baseUrl/buildings/$buildingId/units/$unitId/thermostat/fan"
            val request = SetThermostatFanModeRequest(
                mode
            )
            val response = thermostatApi.updateThermostatFanMode(url = fullUrl, request = request)
            if (response.isSuccessful) {
                val thermostatInfo = response.body()
                if (thermostatInfo != null) {
                    this.thermostatInfoState.emit(thermostatInfo)
                    Result.success(thermostatInfo)
                } else {
                    Result.failure(Exception("Thermostat info is null"))
                }
            } else {
                Result.failure(Exception(response.message()))
            }
        } catch (e: IOException) {
            Result.failure(e)
        }
    }

    /**
     * Uses the same path as getThermostatInfo; the ThermostatApi method chosen decides which
     * request is sent.
     */
    suspend fun setThermostatInfo(buildingId: String, unitId: String, request: SetThermostatInfoRequest): Result<ThermostatInfo> {
        return try {
            val baseUrl = resolveBaseUrl()
            val fullUrl = "$baseUrl/buildings/$buildingId/units/$unitId/thermostat"
            val response = thermostatApi.updateThermostatInfo(url = fullUrl, request = request)
            if (response.isSuccessful) {
                val thermostatInfo = response.body()
                if (thermostatInfo != null) {
                    this.thermostatInfoState.emit(thermostatInfo)
                    Result.success(thermostatInfo)
                } else {
                    Result.failure(Exception("Thermostat info is null"))
                }
            } else {
                Result.failure(Exception(response.message()))
            }
        } catch (e: IOException) {
            Result.failure(e)
        }
    }

    /**
     * On success the returned schedule replaces the cached one wholesale, so a partial update
     * request still yields the server's complete schedule.
     */
    suspend fun updateThermostatSchedule(buildingId: String, unitId: String, request: ThermostatAutomationRequest): Result<List<ThermostatAutomation>> {
        return try {
            val baseUrl = resolveBaseUrl()
            val fullUrl = "$baseUrl/buildings/$buildingId/units/$unitId/thermostat/schedule"
            val response = thermostatApi.updateThermostatAutomationSchedule(url = fullUrl, request = request)
            if (response.isSuccessful) {
                val scheduleInfo = response.body()
                if (scheduleInfo != null) {
                    val automations = scheduleInfo.toAutomations()
                    scheduleState.emit(automations)
                    Result.success(automations)
                } else {
                    Result.failure(Exception("Thermostat schedule info is null"))
                }
            } else {
                // Prefer the "error" field of the error body, fall back to the HTTP message
                val errorMessage = response.errorBody()?.let { getJsonStringField(it, "error") } ?: response.message()
                // Only this method reads the error body; for example a body carrying an "error"
                // field of "overlapping times" becomes the exception message, while a body without
                // that field falls back to the HTTP status text.
                Result.failure(Exception(errorMessage))
            }
        } catch (e: IOException) {
            Result.failure(e)
        }
    }

    companion object
}
