/*
 * Converts a FobFragment to and from JSON. The id and identifier fields use non-null string
 * adapters and must be present. The brand and blockedAt fields may be null or missing, and
 * blockedAt is read as whatever JSON value appears.
 */
package app.fragment

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object FobFragmentAdapter : Adapter<FobFragment> {
    private val NAMES = listOf("id", "brand", "identifier", "blockedAt")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): FobFragment {
        // Kept nullable while reading so a missing required field can be detected when the object
        // is built.
        var id: String? = null
        var brand: String? = null
        var identifier: String? = null
        var blockedAt: Any? = null

        loop@ while (true) {
            when (reader.selectName(NAMES)) {
                0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
                1 -> brand = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                2 -> identifier = StringAdapter.fromJson(reader, customScalarAdapters)
                // NullableAnyAdapter takes any JSON value (string, number, object, and so on), so
                // the type of blockedAt depends on the payload.
                3 -> blockedAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        }

        // The !! throws NullPointerException if id or identifier never appeared; for example,
        // {"id":"a"} with no identifier fails here.
        return FobFragment(
            id = id!!,
            brand = brand,
            identifier = identifier!!,
            blockedAt = blockedAt
        )
    }

    /**
     * The fields are written in the same order as NAMES, into an object the caller has already
     * opened.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: FobFragment) {
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.name("brand")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.brand)
        writer.name("identifier")
        StringAdapter.toJson(writer, customScalarAdapters, value.identifier)
        writer.name("blockedAt")
        NullableAnyAdapter.toJson(writer, customScalarAdapters, value.blockedAt)
    }
}
