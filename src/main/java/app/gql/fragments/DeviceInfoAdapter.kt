/*
 * Maps the id, name and serialNumber members of a JSON object onto AccessPointFragment.OnIntercom
 * and writes them back in the same order. Only id is required: it is read with the non-null
 * StringAdapter and asserted after the loop, while the other two use nullable adapters.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

/**
 * Reads and writes AccessPointFragment.OnIntercom field by field. fromJson never opens or closes the object and toJson
 * writes only name/value pairs, so the caller must handle the surrounding braces.
 */
object DeviceInfoAdapter : Adapter<AccessPointFragment.OnIntercom> {
    /**
     * Indices 0, 1 and 2 select the id, name and serialNumber branches below, so reordering this
     * list without the branches would swap fields.
     */
    private val RESPONSE_NAMES: List<String> = listOf<String>("id", "name", "serialNumber")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AccessPointFragment.OnIntercom {
        var id: String? = null
        var name: String? = null
        var serialNumber: String? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
                1 -> name = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                2 -> serialNumber = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // If the object had no id key, id is still null here and !! throws a NullPointerException
        // instead of building a partial value. An absent name or serialNumber simply stays null.
        return AccessPointFragment.OnIntercom(
                id = id!!,
                name = name,
                serialNumber = serialNumber
                )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AccessPointFragment.OnIntercom) {
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.name("name")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.name)
        writer.name("serialNumber")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.serialNumber)
    }

}
