/*
 * Exercises the thermostat repository over real Retrofit and Moshi, with an OkHttp interceptor
 * that records each request's method and url and answers it locally. The environment provider is
 * set to the test account type, and the recorded urls show which thermostat host that selects and
 * how the building and unit ids form the path. A successful read must return the schedule and
 * publish it. An update answered with 422 must fail with the body's error text and leave the
 * published schedule empty.
 */
package com.elnorel.elnorel.data.repository

import android.app.Application
import app.camera.EnvironmentProvider
import com.elnorel.elnorel.data.retrofit_api.ThermostatApi
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import com.elnorel.elnorel.model.domain.DayOfTheWeek
import com.elnorel.elnorel.model.domain.TemperatureUnit
import com.elnorel.elnorel.model.domain.ThermostatAutomation
import com.elnorel.elnorel.model.domain.defaultWakeUp
import com.elnorel.elnorel.model.domain.toAutomationRequest
import com.elnorel.elnorel.utils.SharedPreferencesUtil
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ThermostatRepositoryTest {

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    /**
     * Shared by the interceptor and the assertions; JUnit makes a new instance of the class for
     * each test, so the list starts empty every time.
     */
    private val requests = mutableListOf<String>()

    /** A thermostat service that answers every request with [code] and [body]. */
    private fun repository(code: Int, body: String): ThermostatRepository {
        // The interceptor never calls proceed, so no request leaves the process; the recorded host
        // differs from the base url below, so the repository builds absolute urls.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            requests += chain.request().method + " " + chain.request().url
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code)
                .message(if (code < 300) "OK" else "Unprocessable")
                .body(body.toResponseBody("application/json".toMediaType())).build()
        }.build()
        val api = Retrofit.Builder().baseUrl("https://unused.example/").client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi)).build()
            .create(ThermostatApi::class.java)
        val environment = EnvironmentProvider(SharedPreferencesUtil(RuntimeEnvironment.getApplication()))
        // TEST is the account type behind the dev thermostat host in the expected urls.
        environment.setEnvironment(AccountType.TEST)
        return ThermostatRepository(api, environment)
    }

    @Test
    fun theScheduleIsReadFromTheEnvironmentsThermostatServiceAndPublished() = runBlocking {
        val weekdays = ThermostatAutomation(
            days = listOf(DayOfTheWeek.MONDAY, DayOfTheWeek.FRIDAY),
            steps = listOf(defaultWakeUp(TemperatureUnit.CELSIUS)),
        )
        // The body is the request form of the expected schedule, so a correct read must map it
        // back to the weekdays automation.
        val json = moshi.adapter(com.elnorel.elnorel.model.dto.ThermostatAutomationRequest::class.java)
            .toJson(listOf(weekdays).toAutomationRequest())
        val repository = repository(200, json)

        val result = repository.getThermostatSchedule("b1", "u1")

        assertEquals(listOf("GET https://api.thermostat.dev.example/buildings/b1/units/u1/thermostat/schedule"), requests)
        assertEquals(listOf(weekdays), result.getOrThrow())
        // scheduleFlow must hold the same list after the read.
        assertEquals(listOf(weekdays), repository.scheduleFlow.value)
    }

    @Test
    fun aRefusedScheduleFailsWithTheServicesErrorAndKeepsTheLastSchedule() = runBlocking {
        val repository = repository(422, """{"error":"Periods overlap"}""")
        val request = listOf(
            ThermostatAutomation(listOf(DayOfTheWeek.SUNDAY), listOf(defaultWakeUp(TemperatureUnit.CELSIUS)))
        ).toAutomationRequest()

        val result = repository.updateThermostatSchedule("b1", "u1", request)

        assertEquals("PUT https://api.thermostat.dev.example/buildings/b1/units/u1/thermostat/schedule", requests.single())
        assertEquals("Periods overlap", result.exceptionOrNull()?.message)
        // Nothing filled the flow before the update, so an empty value means the failed update
        // published nothing.
        assertTrue(repository.scheduleFlow.value.isEmpty())
    }
}
