/*
 * Maps a page-info object of TenantAmenitiesQuery to TenantAmenitiesQuery.PageInfo, keeping
 * __typename next to the fields parsed by PageInfoFragmentAdapter. Reading is a two-pass scan of
 * one object, so the incoming reader must support rewind, as the buffered reader produced by
 * obj(true) does. For output the order is __typename first, then whatever the fragment adapter
 * writes, all inside an object opened by the caller.
 */
package app.graphql.adapters

import app.gql.fragments.PageInfoFragmentAdapter
import app.graphql.operations3.TenantAmenitiesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object ObjectWithTypenameAdapter : Adapter<TenantAmenitiesQuery.PageInfo> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): TenantAmenitiesQuery.PageInfo {
        var __typename: String? = null
        // Any field other than __typename is skipped by selectName in this pass; the fragment
        // adapter reads those fields after the rewind.
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // Read the same object again for the fragment's fields
        reader.rewind()
        val pageInfoFragment = PageInfoFragmentAdapter.fromJson(reader, customScalarAdapters)
        return TenantAmenitiesQuery.PageInfo(
            __typename = __typename!!,
            pageInfoFragment = pageInfoFragment
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: TenantAmenitiesQuery.PageInfo
    ) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        PageInfoFragmentAdapter.toJson(writer, customScalarAdapters, value.pageInfoFragment)
    }

    private val RESPONSE_NAMES = listOf(
        "__typename"
    )
}
