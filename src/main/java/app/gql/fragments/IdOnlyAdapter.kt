/*
 * Reads and writes a virtual fob as a JSON object holding only an id field, through the Apollo
 * adapter interface.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object IdOnlyAdapter : Adapter<AccessPointQueries.VirtualFob> {
    private val NAMES: List<String> = listOf("id")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AccessPointQueries.VirtualFob {
        var id: String? = null
        while (true) {
            // selectName yields 0 for the id key, and any other result ends the loop, so reading
            // stops once no listed name remains.
            when (reader.selectName(NAMES)) {
                0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // The !! makes a response without an id fail with a NullPointerException instead of
        // building a fob.
        return AccessPointQueries.VirtualFob(
            id = id!!
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: AccessPointQueries.VirtualFob
    ) {
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.id)
    }
}
