/*
 * Converts a PageInfoFragment to and from JSON. The two booleans are required and are checked only
 * after the whole object has been read. The cursors may be null or missing. The caller must open
 * and close the enclosing JSON object.
 */
package app.fragment

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object PageInfoFragmentAdapter : Adapter<PageInfoFragment> {
    private val NAMES = listOf("hasNextPage", "endCursor", "hasPreviousPage", "startCursor")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): PageInfoFragment {
        // Nullable only while reading, so that a missing flag can be told apart from false.
        var hasNextPage: Boolean? = null
        var endCursor: String? = null
        var hasPreviousPage: Boolean? = null
        var startCursor: String? = null

        // Loops until selectName returns something outside 0..3; each field is read when its name
        // appears, in any order.
        loop@ while (true) {
            when (reader.selectName(NAMES)) {
                0 -> hasNextPage = BooleanAdapter.fromJson(reader, customScalarAdapters)
                1 -> endCursor = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                2 -> hasPreviousPage = BooleanAdapter.fromJson(reader, customScalarAdapters)
                3 -> startCursor = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        }

        // If hasNextPage or hasPreviousPage is missing, this throws NullPointerException; missing
        // cursors stay null.
        return PageInfoFragment(
            hasNextPage = hasNextPage!!,
            endCursor = endCursor,
            hasPreviousPage = hasPreviousPage!!,
            startCursor = startCursor
        )
    }

    /**
     * Both flags are always written; a null cursor is written as JSON null.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: PageInfoFragment) {
        writer.name("hasNextPage"); BooleanAdapter.toJson(writer, customScalarAdapters, value.hasNextPage)
        writer.name("endCursor"); NullableStringAdapter.toJson(writer, customScalarAdapters, value.endCursor)
        writer.name("hasPreviousPage"); BooleanAdapter.toJson(writer, customScalarAdapters, value.hasPreviousPage)
        writer.name("startCursor"); NullableStringAdapter.toJson(writer, customScalarAdapters, value.startCursor)
    }
}
