/*
 * Reads and writes the anonymous reservation variant: a required id plus start and end values of
 * any JSON type. fromJson loops over the field names, hands each matched value to its adapter, and
 * builds the object once the loop ends. toJson writes the three fields in the same order.
 * ReservationUnionAdapter calls it after rewinding, when the type name is AnonymousReservation.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object TimeSlotAdapter : Adapter<AccessPointReservationFragment.OnAnonymousReservation> {
    private val RESPONSE_NAMES = listOf("id", "startsAt", "endsAt")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AccessPointReservationFragment.OnAnonymousReservation {
        var id: String? = null
        var startsAt: Any? = null
        var endsAt: Any? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
                // NullableAnyAdapter keeps the raw JSON value (string, number, map, list or null)
                // and does not convert it to a date type.
                1 -> startsAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
                2 -> endsAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // If the input has no id, id!! throws NullPointerException; missing start or end times
        // stay null.
        return AccessPointReservationFragment.OnAnonymousReservation(
                id = id!!,
                startsAt = startsAt,
                endsAt = endsAt
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AccessPointReservationFragment.OnAnonymousReservation) {
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.name("startsAt")
        NullableAnyAdapter.toJson(writer, customScalarAdapters, value.startsAt)
        writer.name("endsAt")
        NullableAnyAdapter.toJson(writer, customScalarAdapters, value.endsAt)
    }
}
