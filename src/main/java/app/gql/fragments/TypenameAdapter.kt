/*
 * Reads and writes an access point of the tenant door release fragment, whose JSON object holds a
 * __typename beside the fields of a named-source fragment at the same level. Parsing makes two
 * passes over that one object, first for __typename and then, after a rewind, for the fragment
 * fields.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object TypenameAdapter : Adapter<TenantDoorReleaseFragment.AccessPoint> {
    private val NAMES: List<String> = listOf("__typename")

    @Suppress("warnings")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantDoorReleaseFragment.AccessPoint {
        var __typename: String? = null
        while (true) {
            when (reader.selectName(NAMES)) {
                0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // Rewinding returns the reader to the start of the object, so the fragment adapter can
        // read keys that this loop has already passed.
        reader.rewind()
        val accessPointNameFragment = NamedSourceAdapter.fromJson(reader, customScalarAdapters)

        return TenantDoorReleaseFragment.AccessPoint(
            __typename = __typename!!,
            accessPointNameFragment = accessPointNameFragment
        )
    }

    @Suppress("warnings")
    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: TenantDoorReleaseFragment.AccessPoint
    ) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        // The fragment's fields are written right after __typename into the same object, not into
        // a nested one.
        NamedSourceAdapter.toJson(writer, customScalarAdapters, value.accessPointNameFragment)
    }
}
