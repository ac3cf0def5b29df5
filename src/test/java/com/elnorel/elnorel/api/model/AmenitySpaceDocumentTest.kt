/*
 * Reads JSON:API documents into ApiAmenitySpace through Moshi and the jsonapi2 resource adapter
 * factory. The first test resolves the open_hours relationship against the time_restrictions
 * resource in "included". The second shows that a space without that relationship gets an empty
 * list.
 */
package com.elnorel.elnorel.api.model

import com.squareup.moshi.Moshi
import moe.banana.jsonapi2.ObjectDocument
import moe.banana.jsonapi2.ResourceAdapterFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AmenitySpaceDocumentTest {

    /**
     * Both resource classes are registered, so both the space and the time restriction it points
     * to can be read.
     */
    private val moshi = Moshi.Builder()
        .add(ResourceAdapterFactory.builder()
            .add(ApiAmenitySpace::class.java)
            .add(AmenityTimeRestriction::class.java)
            .build())
        .build()

    /**
     * The relationship carries only the type and id "3", and the hours come from the entry with
     * that id in "included".
     */
    private val json = """
        {"data": {"type": "amenity_spaces", "id": "7",
                  "attributes": {"name": "Rooftop", "maximum_occupancy": 12, "reservations_enabled": true},
                  "relationships": {"open_hours": {"data": [{"type": "time_restrictions", "id": "3"}]}}},
         "included": [{"type": "time_restrictions", "id": "3",
                       "attributes": {"open_time": "08:00", "close_time": "22:00", "weekdays": ["monday", "friday"]}}]}
    """

    @Test
    fun anAmenitySpaceReadsItsAttributesAndItsOpeningHoursFromTheDocument() {
        val document = moshi.adapter(ObjectDocument::class.java).fromJson(json)!!
        val space = document.get() as ApiAmenitySpace

        assertEquals("7", space.id)
        assertEquals("Rooftop", space.name)
        assertEquals(12, space.maxOccupancy)
        assertTrue(space.isReservationsEnabled)
        // single() fails the test unless exactly one restriction is linked.
        val hours = space.timeRestrictions.single()
        assertEquals("08:00", hours.openTime)
        assertEquals(listOf("monday", "friday"), hours.weekdays)
    }

    @Test
    fun aSpaceWithoutOpeningHoursHasNone() {
        val document = moshi.adapter(ObjectDocument::class.java)
            .fromJson("""{"data": {"type": "amenity_spaces", "id": "8", "attributes": {"name": "Gym"}}}""")!!
        // A missing relationship gives an empty list, not null.
        assertEquals(emptyList<AmenityTimeRestriction>(), (document.get() as ApiAmenitySpace).timeRestrictions)
    }
}
