/*
 * Converts the front desk station object, which holds only an optional name, to and from JSON.
 * VisitorAdapter wraps it with obj() for its frontDeskStation field.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object NameAdapter : Adapter<TenantPeltaLinFragment.FrontDeskStation> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantPeltaLinFragment.FrontDeskStation {
        var name: String? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> name = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // If no name field was read, the station is built with a null name.
        return TenantPeltaLinFragment.FrontDeskStation(
                name = name
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantPeltaLinFragment.FrontDeskStation) {
        writer.name("name")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.name)
    }

    /**
     * This is declared after the methods, but it is set up when the object is first used, before
     * fromJson can read it.
     */
    private val RESPONSE_NAMES = listOf(
            "name"
    )
}
