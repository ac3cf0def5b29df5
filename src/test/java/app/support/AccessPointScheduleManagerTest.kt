package app.support

import app.bmx.AccessWindow
import app.graphql.operations3.TenantAccessPointsQuery
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.parseJsonResponse
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.domain.toAccessPoints
import com.elnorel.elnorel.model.domain.toBuilding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.mockito.Mockito
import org.robolectric.RobolectricTestRunner
import java.time.Instant
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

/**
 * The doors' cards (open with their swipe control, or closed) as the home pane's access points are
 * built from the backend's answer, for a New York building seen from a phone in UTC. The app reads
 * the clock through Calendar.getInstance(), which is set here to the hour under test.
 */
@RunWith(RobolectricTestRunner::class)
class AccessPointScheduleManagerTest {

    private val phoneZone = TimeZone.getDefault()

    /** The app's Koin, which its Application started, ends with the test, as it ends with the process on a phone. */
    @After
    fun stopApp() {
        stopKoin()
        TenantHolder.clearTenant()
        TimeZone.setDefault(phoneZone)
    }

    private fun door(id: String, from: String, to: String) =
        door(id, """[{"__typename":"TimeRestriction","from":"$from","to":"$to","days":["TUESDAY"]}]""")

    private fun door(id: String, accessTimes: String) = """{"__typename":"AccessPoint","id":"$id","name":"$id",
        "capabilities":[],"inOpenHours":false,"building":{"__typename":"Building","id":"b1","suspended":false,
        "timeZone":"America/New_York"},"accessTimes":$accessTimes}"""

    @Test
    fun `at night and by day in UTC, a New York door open all Tuesday is open, one whose Tuesday hours ended is closed and one without hours is closed`() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        val response = """{"data":{"nodes":[{"__typename":"Tenant","id":"t1","accessPoints":{
            "pageInfo":{"__typename":"PageInfo","hasNextPage":false,"endCursor":null},
            "nodes":[${door("all-day", "00:00", "23:59")},${door("mornings", "06:00", "08:00")},${door("no-hours", "null")}]}}]}}"""
        val tenant = TenantAccessPointsQuery(listOf("t1"), Optional.Absent, Optional.Absent)
            .parseJsonResponse(response).dataAssertNoErrors.nodes[0]!!
        val building = toBuilding(tenant.onTenant!!.accessPoints!!.nodes!![0]!!.accessPointFragment)
        TenantHolder.setTenant(BmxTenant("t1", "Ann", "Lee", "Ann Lee", building = building, legacyPinCode = null,
            awayMessage = null, notificationPreference = null, deliveryPassEnabled = false, geofenceEnabled = false,
            virtualKeyEnabled = false, virtualFobEntryEnabled = false, maintenanceRequestsEnabled = false))
        // Wednesday 02:00 UTC is still Tuesday 21:00 in New York; Tuesday 14:00 UTC is 09:00 there.
        for (now in listOf("2026-12-16T02:00:00Z", "2026-12-15T14:00:00Z")) {
            val doors = Mockito.mockStatic(Calendar::class.java, Mockito.CALLS_REAL_METHODS).use { clock ->
                clock.`when`<Calendar> { Calendar.getInstance() }
                    .thenAnswer { GregorianCalendar().apply { timeInMillis = Instant.parse(now).toEpochMilli() } }
                tenant.toAccessPoints("t1")
            }
            // The card shows its swipe control for an open window that needs a swipe (requiresReservation).
            assertEquals(now, AccessWindow.Open(isAlwaysOpen = false), doors[0].status)
            assertTrue(now, doors[0].status!!.requiresReservation)
            assertTrue(now, doors[1].status is AccessWindow.Closed)
            assertEquals(now, AccessWindow.Closed(opensAt = 0L), doors[2].status)
        }
    }
}
