/*
 * Reads and writes AccessPointFragment.Reservations in two passes over one JSON object. The first
 * pass takes the __typename; after rewinding, the second pass reads the fields NodeListAdapter
 * understands. The reader passed in must therefore support rewind.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

/**
 * AccessPointFragment.Reservations pairs __typename with fragment fields taken from the same JSON object, not from a
 * nested one.
 */
object TypedFragmentAdapter : Adapter<AccessPointFragment.Reservations> {
    private val RESPONSE_NAMES: List<String> = listOf<String>("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AccessPointFragment.Reservations {
        var typename: String? = null
        // The first pass keeps only __typename: selectName with a single name returns 0 for it,
        // and any other result ends the pass.
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // rewind resets the reader to the start of this object, so NodeListAdapter can read its
        // fields, including any the first pass went by.
        reader.rewind()
        val accessPointReservationFragment = NodeListAdapter.fromJson(reader, customScalarAdapters)

        return AccessPointFragment.Reservations(
                __typename = typename!!,
                accessPointReservationFragment = accessPointReservationFragment
                )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: AccessPointFragment.Reservations,
    ) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        // No writer.name precedes this call, so whatever NodeListAdapter writes goes into the
        // current object alongside __typename.
        NodeListAdapter.toJson(writer, customScalarAdapters, value.accessPointReservationFragment)
    }

}
