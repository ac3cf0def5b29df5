package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

/**
 * Unit2 pairs __typename with the unit fragment, both read from one JSON object.
 */
object TypedUnitAdapter : Adapter<Unit2> {
    private val RESPONSE_NAMES: List<String> = listOf<String>("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Unit2 {
        var typename: String? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // Without rewinding, UnitFragmentAdapter would start after the fields already consumed by
        // the loop above.
        reader.rewind()
        val unitFragment = UnitFragmentAdapter.fromJson(reader, customScalarAdapters)

        return Unit2(
                typename = typename!!,
                unitFragment = unitFragment
                )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: Unit2,
    ) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.typename)
        // The fragment's fields are written into the same object, following __typename.
        UnitFragmentAdapter.toJson(writer, customScalarAdapters, value.unitFragment)
    }

}
