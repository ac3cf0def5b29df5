/*
 * Checks that AugustRESTClient.getLock reads a lock's JSON, placed in server.locks of a local
 * LockApiServer, into a lock model. Its schedules and entry codes are parsed from recurrence
 * rules. The tests also check what request the client sends. Each test has its own server and
 * client, and stop() closes the server.
 */
package com.tallevo.network

import biweekly.util.DayOfWeek
import com.tallevo.model.credentials.Credential
import com.tallevo.model.supporting.credentials.schedule.ScheduleType
import kotlinx.coroutines.runBlocking
import lockapi.LockApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LockRestClientTest {

    private val server = LockApiServer()

    private val client = AugustRESTClient(
        AugustRESTAdapter.createClient(AugustRESTAdapter.Builder(server.apiRoot(), "api-key-1", null, "1.0", null))
    )

    @After
    fun stop() = server.close()

    @Test
    fun aLockIsReadFromTheServerWithItsSchedules() {
        server.locks["L1"] = """
            {"LockID":"L1","LockName":"Front door","SerialNumber":"SN-1","HouseID":"H1",
             "ruleHash":{"r1":{"startTime":"2024-05-06T13:00:00.000Z","duration":3600000,
                               "recurrence":"RRULE:FREQ=WEEKLY;BYDAY=MO,WE","eventTimeZoneName":"America/New_York"}},
             "pins":{"loaded":[{"_id":"p1","slot":3,"userID":"u1","state":"loaded","accessType":"recurring",
                                "accessRecurrence":"RRULE:FREQ=WEEKLY;BYDAY=TU"}]}}
        """.trimIndent()

        val lock = (runBlocking { client.getLock("L1") } as AuResult.Success).value

        assertEquals("Front door", lock.name)
        assertEquals("SN-1", lock.serial)
        // Rules are keyed in ruleHash, and the rule's id comes from that key, since the JSON rule
        // carries none.
        val rule = lock.ruleHash.getValue("r1")
        assertEquals("r1", rule.id)
        assertEquals(ScheduleType.Recurring, rule.type)
        // A weekly RRULE with BYDAY=MO,WE gives a recurring rule on exactly those two days.
        assertEquals(setOf(DayOfWeek.MONDAY, DayOfWeek.WEDNESDAY), rule.recurrenceDays)
        // The end is the start plus duration, so the two are 3600000 ms apart.
        assertEquals(3600000L, rule.endDateTime!!.millis - rule.startDateTime!!.millis)
        // Entry codes are grouped by their state string, so "loaded" lands under
        // Credential.State.LOADED.
        val pin = lock.entryCodes.getValue(Credential.State.LOADED).single()
        assertEquals(3, pin.slot)
        assertEquals(ScheduleType.Recurring, pin.accessSchedule.type)
        assertEquals(setOf(DayOfWeek.TUESDAY), pin.accessSchedule.recurrenceDays)

        val request = server.requests.single()
        assertEquals("/locks/L1", request.path)
        assertEquals("2.0.0", request.header("accept-version"))
        // The API key given to the Builder goes out in the x-august-api-key header.
        assertEquals("api-key-1", request.header("x-august-api-key"))
    }

    @Test
    fun anUnknownLockIsAFailure() {
        val result = runBlocking { client.getLock("missing") }

        // A lock the server does not know yields AuResult.Failure rather than an exception, after
        // exactly one request.
        assertTrue(result is AuResult.Failure)
        assertEquals("/locks/missing", server.requests.single().path)
    }
}
