/*
 * Checks that the Gson from LibraryModule writes a Date as UTC text ending in Z, and parses that
 * text back to the same instant, even when the default time zone is not UTC. The test changes the
 * JVM-wide default zone, and the After method puts it back.
 */
package com.sollavia.sdk.di

import android.app.Application
import java.util.Date
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The SDK's Gson, which writes the dates of its logs' parameters. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LibraryModuleTest {

    /**
     * Captured when the class is made, before any test changes the default.
     */
    private val phoneZone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(phoneZone)

    @Test
    fun `on a phone in Berlin a date is written and read back in UTC, as its trailing Z says`() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
        val gson = LibraryModule(RuntimeEnvironment.getApplication()).provideGson()

        val json = gson.toJson(mapOf("at" to Date(0)))

        assertEquals("""{"at":"1970-01-01 00:00:00 Z"}""", json)
        assertEquals(Date(0), gson.fromJson("\"1970-01-01 00:00:00 Z\"", Date::class.java))
    }
}
