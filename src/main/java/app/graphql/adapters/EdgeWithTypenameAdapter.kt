/*
 * Builds TenantVehiclesQuery.PageInfo from a pageInfo object by reading its __typename and then
 * handing the same object to PageInfoFragmentAdapter for the fragment fields.
 * PageInfoNodesAdapter3 calls it through obj(true), the buffered wrapper whose reader can be
 * rewound, and the rewind step depends on that. Writing emits __typename followed by the
 * fragment's own fields into the same open object.
 */
package app.graphql.adapters

import app.gql.fragments.PageInfoFragmentAdapter
import app.graphql.operations3.TenantVehiclesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object EdgeWithTypenameAdapter : Adapter<TenantVehiclesQuery.PageInfo> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): TenantVehiclesQuery.PageInfo {
        var __typename: String? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // Read the same object again for the fragment's fields
        reader.rewind()
        val pageInfoFragment = PageInfoFragmentAdapter.fromJson(reader, customScalarAdapters)
        // The !! makes a missing __typename fail with NullPointerException instead of building a
        // PageInfo.
        return TenantVehiclesQuery.PageInfo(
            __typename = __typename!!,
            pageInfoFragment = pageInfoFragment
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: TenantVehiclesQuery.PageInfo
    ) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        PageInfoFragmentAdapter.toJson(writer, customScalarAdapters, value.pageInfoFragment)
    }

    private val RESPONSE_NAMES = listOf(
        "__typename"
    )
}
