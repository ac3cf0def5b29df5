/*
 * Converts the reservation variant of an access-point reservation between JSON and its Kotlin
 * object. fromJson reads the object's fields in a loop, passes each known name to its own adapter,
 * and builds the result once the loop stops. toJson writes the same four fields back in a fixed
 * order. ReservationUnionAdapter calls both directions once it has settled the type name.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object AmenityBookingAdapter : Adapter<AccessPointReservationFragment.OnReservation> {
    /**
     * Each name's position is the index that selectName returns, so the branches in fromJson must
     * keep this order.
     */
    private val RESPONSE_NAMES = listOf("id", "startsAt", "endsAt", "amenity")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AccessPointReservationFragment.OnReservation {
        var id: String? = null
        var startsAt: Any? = null
        var endsAt: Any? = null
        var amenity: AccessPointReservationFragment.Amenity? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
                1 -> startsAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
                2 -> endsAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
                // amenity is parsed by NodeIdAdapter as a nested object, and JSON null is
                // accepted.
                3 -> amenity = NodeIdAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // id is the only required field: if it never appeared, id!! throws NullPointerException,
        // while the other three just stay null.
        return AccessPointReservationFragment.OnReservation(
                id = id!!,
                startsAt = startsAt,
                endsAt = endsAt,
                amenity = amenity
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AccessPointReservationFragment.OnReservation) {
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.name("startsAt")
        NullableAnyAdapter.toJson(writer, customScalarAdapters, value.startsAt)
        writer.name("endsAt")
        NullableAnyAdapter.toJson(writer, customScalarAdapters, value.endsAt)
        writer.name("amenity")
        NodeIdAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.amenity)
    }
}
