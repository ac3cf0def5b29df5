/*
 * Checks that AugustRESTClient.getHouseActivities turns a house's activity JSON into a page of
 * typed events plus the cursor for the next page, and that it sends the expected path, query and
 * accept-version header. The JSON is served by a local LockApiServer from server.houseActivities.
 * JUnit makes a new instance per test, so each test has its own server, which stop() closes.
 */
package com.tallevo.network

import com.tallevo.network.model.Event
import kotlinx.coroutines.runBlocking
import lockapi.LockApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HouseActivityTest {

    private val server = LockApiServer()

    private val client = AugustRESTClient(
        AugustRESTAdapter.createClient(AugustRESTAdapter.Builder(server.apiRoot(), "api-key-1", null, "1.0", null))
    )

    @After
    fun stop() = server.close()

    @Test
    fun aHousesActivityIsReadInPagesWithItsStories() {
        server.houseActivities["H1"] = """
            {"nextPage":"https://api.lock.example/houses/H1/activities?end=1714990000000",
             "events":[
               {"id":"s1","eventType":"story","title":"Ann came home","timestamp":1714999000000,
                "events":[{"id":"e1","eventType":"lock","action":"unlock","deviceID":"L1","deviceType":"lock",
                           "user":{"UserID":"u1","FirstName":"Ann","LastName":"Lee"}},
                          {"id":"e2","eventType":"lock","action":"lock","deviceID":"L1","deviceType":"lock"}]},
               {"id":"e3","eventType":"doorbell","deviceID":"D1","deviceType":"doorbell",
                "doorbell":{"videoAvailable":true,"dvrID":"v9"},"unknown":{"skipped":[1,2]}}]}
        """.trimIndent()

        // The second argument is sent as the end query value. Anything but AuResult.Success fails
        // the cast.
        val page = (runBlocking { client.getHouseActivities("H1", "now") } as AuResult.Success).value

        // The cursor is only the end value from nextPage's query, not the whole next-page address.
        assertEquals("1714990000000", page.endParameter)
        // A story entry becomes Event.StoryData with its nested events in order. The doorbell
        // entry becomes Event.EventData, and its unknown member is ignored.
        val story = page.events!![0] as Event.StoryData
        assertEquals("Ann came home", story.title)
        assertEquals(listOf("unlock", "lock"), story.events.map { it.action })
        assertEquals("Ann", story.events[0].user!!.FirstName)
        val ring = page.events!![1] as Event.EventData
        assertEquals("v9", ring.eventDoorbell!!.dvrID)
        assertEquals(true, ring.eventDoorbell!!.videoAvailable)
        val request = server.requests.single()
        assertEquals("/houses/H1/activities", request.path)
        assertEquals("end=now", request.query)
        assertEquals("4.0.0", request.header("accept-version"))
    }

    @Test
    fun theLastPageHasNoNextOne() {
        server.houseActivities["H1"] = """{"events":[]}"""

        val page = (runBlocking { client.getHouseActivities("H1", "now") } as AuResult.Success).value

        assertEquals(emptyList<Event>(), page.events)
        // With no nextPage the cursor is null, while an empty events array stays an empty list
        // rather than null.
        assertNull(page.endParameter)
    }
}
