/*
 * Reads a PageInfoFragment from the members of the current JSON object and writes it back as two
 * name/value pairs. hasNextPage is mandatory, while endCursor may be null or absent.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object PageInfoFragmentAdapter : Adapter<PageInfoFragment> {
    private val RESPONSE_NAMES: List<String> = listOf<String>("hasNextPage", "endCursor")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): PageInfoFragment {
        var hasNextPage: Boolean? = null
        var endCursor: String? = null
        // selectName yields 0 for hasNextPage and 1 for endCursor, and any other result stops
        // reading. A missing key therefore just leaves its variable null.
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> hasNextPage = BooleanAdapter.fromJson(reader, customScalarAdapters)
                1 -> endCursor = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // For example, an object holding only endCursor reaches this point with hasNextPage still
        // null, and the !! throws a NullPointerException.
        return PageInfoFragment(
                hasNextPage = hasNextPage!!,
                endCursor = endCursor
                )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: PageInfoFragment,
    ) {
        writer.name("hasNextPage")
        BooleanAdapter.toJson(writer, customScalarAdapters, value.hasNextPage)
        writer.name("endCursor")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.endCursor)
    }

}
