/*
 * Builds TenantDoorReleasesQuery.PageInfo in two passes. The first pass scans the object for
 * __typename. Then the reader is rewound, and PageInfoFragmentAdapter reads the same object for
 * the fragment. toJson writes __typename and then passes the still-open writer to the fragment
 * adapter.
 */
package app.graphql.adapters

import app.gql.fragments.PageInfoFragmentAdapter
import app.graphql.operations3.TenantDoorReleasesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

internal object TypenameLinkAdapter : Adapter<TenantDoorReleasesQuery.PageInfo> {
    private val FIELD_NAMES: List<String> = listOf("__typename")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
            TenantDoorReleasesQuery.PageInfo {
        var `__typename`: String? = null
        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                0 -> `__typename` = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // rewind() needs a reader that can go back, such as the buffered one that obj(true)
        // creates. Without it, the fragment adapter would start where the loop stopped instead of
        // at the first field.
        reader.rewind()

        val pageInfoFragment = PageInfoFragmentAdapter.fromJson(reader,
            customScalarAdapters)
        // A missing __typename throws NullPointerException here, after the fragment has already
        // been parsed.
        return TenantDoorReleasesQuery.PageInfo(__typename = `__typename`!!,
            pageInfoFragment = pageInfoFragment)
    }

    public override fun toJson(
        writer: JsonWriter,
        adapters: CustomScalarAdapters,
        `value`: TenantDoorReleasesQuery.PageInfo,
    ) {

        var __typename = value.__typename
        writer.name("__typename")
        StringAdapter.toJson(writer, adapters, __typename)


        // No object is opened here, so the fragment adapter writes into the same object that holds
        // __typename.
        PageInfoFragmentAdapter.toJson(writer, adapters, value.pageInfoFragment)
    }
}
