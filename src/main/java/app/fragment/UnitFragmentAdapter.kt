/*
 * Reads and writes UnitFragment's two required strings as JSON for Apollo. fromJson accepts the
 * fields in any order the reader gives them, and toJson always writes id and then label.
 */
package app.fragment

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

/**
 * fragment UnitFragment on Unit { id label }: both fields are required.
 */
object UnitFragmentAdapter : Adapter<UnitFragment> {
    /**
     * selectName returns an index into this list, so the order here must match the when branches
     * below.
     */
    private val NAMES = listOf("id", "label")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UnitFragment {
        var id: String? = null
        var label: String? = null

        loop@ while (true) {
            when (reader.selectName(NAMES)) {
                0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
                1 -> label = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        }

        // If either field never appeared in the JSON, its variable is still null and the !! throws
        // NullPointerException.
        return UnitFragment(
            id = id!!,
            label = label!!
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UnitFragment) {
        writer.name("id"); StringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.name("label"); StringAdapter.toJson(writer, customScalarAdapters, value.label)
    }
}
