/*
 * Parses a reservation node that is either an anonymous reservation or a full reservation. The
 * result holds the type name and at most one matching fragment, since each check accepts a single
 * distinct type name. The reader must support rewind, because the matched fragment adapter reads
 * the same object again from its start. toJson writes the type name and then the fields of
 * whichever fragment is set.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.possibleTypes

/**
 * Reads __typename first, then rewinds and parses each fragment whose type matches.
 */
object ReservationUnionAdapter : Adapter<AccessPointReservationFragment.Node> {
    private val RESPONSE_NAMES = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AccessPointReservationFragment.Node {
        var typename: String? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // A response without __typename fails here with IllegalStateException, because the choice
        // of fragment below depends on it.
        check(typename != null) {
            "__typename was not found"
        }

        var onAnonymousReservation: AccessPointReservationFragment.OnAnonymousReservation? = null
        // This is true only when typename is "AnonymousReservation". For example, "Reservation"
        // skips this block and matches the next one, so this field stays null.
        if (possibleTypes("AnonymousReservation").evaluate(customScalarAdapters.adapterContext.variables(), typename, customScalarAdapters.adapterContext, null)) {
            // The loop above moved the reader past __typename, so rewinding lets TimeSlotAdapter
            // see every field of the object.
            reader.rewind()
            onAnonymousReservation = TimeSlotAdapter.fromJson(reader, customScalarAdapters)
        }

        var onReservation: AccessPointReservationFragment.OnReservation? = null
        if (possibleTypes("Reservation").evaluate(customScalarAdapters.adapterContext.variables(), typename, customScalarAdapters.adapterContext, null)) {
            reader.rewind()
            onReservation = AmenityBookingAdapter.fromJson(reader, customScalarAdapters)
        }

        return AccessPointReservationFragment.Node(typename, onAnonymousReservation, onReservation)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AccessPointReservationFragment.Node) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        // The fragment's fields are written flat into the current object after __typename, with no
        // nested object of their own.
        if (value.onAnonymousReservation != null) {
            TimeSlotAdapter.toJson(writer, customScalarAdapters, value.onAnonymousReservation)
        }
        if (value.onReservation != null) {
            AmenityBookingAdapter.toJson(writer, customScalarAdapters, value.onReservation)
        }
    }
}
