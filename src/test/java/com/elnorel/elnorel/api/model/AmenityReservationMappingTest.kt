/*
 * Checks two behaviours of BmxReservation: how it maps to the API resource, and its status over
 * time. One helper builds a reservation with fixed field values around caller-chosen times, status
 * and key schedule. A second helper sets times relative to the current clock, so each test's past
 * and future hold whenever it runs.
 */
package com.elnorel.elnorel.api.model

import com.elnorel.elnorel.domain.model.BmxReservation
import com.elnorel.elnorel.domain.model.ReservationStatus
import java.util.Calendar
import java.util.GregorianCalendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class AmenityReservationMappingTest {

    /**
     * Only the times, status and schedule vary, and every other field has its own fixed value, so
     * the mapping test can tie each API field to one source field.
     */
    private fun reservation(start: Calendar, end: Calendar, status: ReservationStatus, schedule: ApiReservationKeySchedule? = null) =
        BmxReservation(
            id = "41", name = "Rooftop party", maxOccupancy = 12, feeCents = 2500, keychainId = "kc-9",
            virtualKeyCount = 3, instructions = "Ring twice", startTime = start, endTime = end,
            keySchedule = schedule, reservationStatus = status, amenitySpaceName = "Rooftop", policies = null,
            rateType = null, feeCentsPerUnit = 0, isOverriddenFee = false, paidFeeAmountCents = 0,
            unpaidFeeAmountCents = 0, payments = null, reservationDetailRequestedDescription = null
        )

    /**
     * Adds whole hours to the current time, and a negative count gives a past time: -1 is one hour
     * ago.
     */
    private fun hoursFromNow(hours: Int): GregorianCalendar =
        GregorianCalendar().apply { add(Calendar.HOUR_OF_DAY, hours) }

    @Test
    fun aReservationBecomesTheApiResourceThatItsUpdateSends() {
        val start = hoursFromNow(2)
        val end = hoursFromNow(4)
        val schedule = ApiReservationKeySchedule(offset = 15)

        val api = reservation(start, end, ReservationStatus.SCHEDULED, schedule).toApiAmenityReservation()

        assertEquals("Rooftop party", api.name)
        // assertSame shows that the start and end calendars pass through as the same instances,
        // not copies.
        assertSame(start, api.startsTime)
        assertSame(end, api.endsTime)
        assertEquals(12, api.maxOccupancy)
        // The fee goes over as text, so 2500 cents becomes the string "2500".
        assertEquals("2500", api.feeCents)
        assertEquals("kc-9", api.keychainId)
        assertEquals(3, api.vkCount)
        assertEquals("Ring twice", api.instructions)
        assertSame(schedule, api.schedule)
    }

    @Test
    fun aRequestIsPendingUntilItsEndPassesAndTheEndIsHandedOutAsACopy() {
        val future = reservation(hoursFromNow(1), hoursFromNow(3), ReservationStatus.REQUESTED)
        assertTrue(future.isPendingApproval)
        // The copy is a separate Calendar holding the same instant, so changing it leaves the
        // reservation's own end time as it was.
        assertNotSame(future.endTime, future.getEndTimeCopy())
        assertEquals(future.endTime!!.timeInMillis, future.getEndTimeCopy().timeInMillis)

        // Start and end both lie in the past here, so the reservation is still REQUESTED but no
        // longer pending, because its end has passed.
        val past = reservation(hoursFromNow(-3), hoursFromNow(-1), ReservationStatus.REQUESTED)
        assertTrue(past.isPast)
        assertFalse(past.isPendingApproval)
    }
}
