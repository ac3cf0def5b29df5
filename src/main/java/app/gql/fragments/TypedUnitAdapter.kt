/*
 * Produces TenantFragment.Unit by reading __typename, rewinding the reader and handing the same
 * JSON object to UnitFragmentAdapter; it then writes both back into one object. TenantAdapter
 * invokes it through obj(true), whose buffering is what makes the rewind possible.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

/**
 * TenantFragment.Unit pairs __typename with the unit fragment, both read from one JSON object.
 */
object TypedUnitAdapter : Adapter<TenantFragment.Unit> {
    private val RESPONSE_NAMES: List<String> = listOf<String>("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantFragment.Unit {
        var typename: String? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // Without the rewind, UnitFragmentAdapter would start where the typename scan stopped and
        // could miss fields that came before __typename.
        reader.rewind()
        val unitFragment = UnitFragmentAdapter.fromJson(reader, customScalarAdapters)

        // If the object carried no __typename, typename stays null and !! throws, even when the
        // unit fields themselves were read.
        return TenantFragment.Unit(
                __typename = typename!!,
                unitFragment = unitFragment
                )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: TenantFragment.Unit,
    ) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        UnitFragmentAdapter.toJson(writer, customScalarAdapters, value.unitFragment)
    }

}
