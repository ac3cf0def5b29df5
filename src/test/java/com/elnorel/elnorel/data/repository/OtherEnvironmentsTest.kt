package com.elnorel.elnorel.data.repository

import app.camera.EnvironmentProvider
import app.support.KeyValueStore
import backend.StandInServer
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import device.AndroidKeystore
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The door unlock, thermostat and camera services of staging and sandbox, at the hosts that the app's repositories (as
 * its Koin builds them) pick for those environments, with the resident's permanent token. A sandbox of its own, so that
 * the app's HTTP clients are made for this test's stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.elnorel.elnorel.data.repository.OtherEnvironmentsTest"])
class OtherEnvironmentsTest {

    companion object {
        lateinit var server: StandInServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StandInServer.start().also { it.pointAppHere() }
            AndroidKeystore.install()
        }
    }

    @After
    fun stopApp() = stopKoin()

    @Test
    fun `on staging and sandbox a door opens, the thermostat is read and the cameras are listed`() = runBlocking {
        val koin = GlobalContext.get()
        server.backend.permanentTokens.add("token-1")
        koin.get<KeyValueStore>().putString("permanent_token", "token-1")
        for (environment in listOf(AccountType.TEST, AccountType.SANDBOX)) {
            koin.get<EnvironmentProvider>().setEnvironment(environment)
            assertTrue(koin.get<APURepository>().unlockAccessPoint("door-1", "tenant-1").isSuccess)
            assertEquals(71.0, koin.get<ThermostatRepository>().getThermostatInfo("building-1", "unit-1").getOrThrow()!!.currentState.indoorTemperature, 0.0)
            val cameras = koin.get<CameraRepository>().fetchCamerasPage("building-1", 1, query = null).last() as CamerasResult.Success
            assertEquals(listOf("Lobby", "Parking Garage"), cameras.response.data.map { it.name })
        }
        assertEquals(2, server.backend.doorReleases.size())
    }
}
