/*
 * Builds TenantsQuery.PageInfo by reading __typename first, then rewinding and letting
 * PageInfoFragmentAdapter parse the same object from its start. Writing mirrors this order:
 * __typename first, then the fragment's output, without opening a new object.
 */
package app.graphql.adapters

import app.gql.fragments.PageInfoFragmentAdapter
import app.graphql.operations3.TenantsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

internal object TypenameNodeAdapter3 : Adapter<TenantsQuery.PageInfo> {
    private val FIELD_NAMES: List<String> = listOf("__typename")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
            TenantsQuery.PageInfo {
        var `__typename`: String? = null
        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                0 -> `__typename` = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // The loop leaves the reader where selectName stopped. Rewinding lets the fragment adapter
        // begin at the object's first field instead of at that point.
        reader.rewind()
        val pageInfoFragment = PageInfoFragmentAdapter.fromJson(reader, customScalarAdapters)
        // !! turns a missing __typename into a NullPointerException.
        return TenantsQuery.PageInfo(__typename = `__typename`!!, pageInfoFragment = pageInfoFragment)
    }

    public override fun toJson(
        writer: JsonWriter,
        adapters: CustomScalarAdapters,
        `value`: TenantsQuery.PageInfo,
    ) {
        var __typename = value.__typename
        writer.name("__typename")
        StringAdapter.toJson(writer, adapters, __typename)
        // The writer is still inside the caller's object, so the fragment writes there.
        PageInfoFragmentAdapter.toJson(writer, adapters, value.pageInfoFragment)
    }
}
