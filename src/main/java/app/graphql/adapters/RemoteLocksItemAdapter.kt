/*
 * Builds TenantRemoteLocksQuery.PageInfo by reading __typename and then re-reading the same JSON
 * object with PageInfoFragmentAdapter. Both reads share one reader, so the rewind between them is
 * what lets the fragment see fields the first pass already went over. toJson mirrors this by
 * writing both parts into a single object.
 */
package app.graphql.adapters

import app.gql.fragments.PageInfoFragmentAdapter
import app.graphql.operations3.TenantRemoteLocksQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object RemoteLocksItemAdapter : Adapter<TenantRemoteLocksQuery.PageInfo> {
    private val RESPONSE_NAMES = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantRemoteLocksQuery.PageInfo {
        var typename: String? = null
        // Only __typename is collected. selectName passes over other names, and any result other
        // than 0 stops the loop.
        while(true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // Without this, the fragment adapter would start at the end of the object and find no
        // fields.
        reader.rewind()
        val pageInfoFragment = PageInfoFragmentAdapter.fromJson(reader, customScalarAdapters)
        return TenantRemoteLocksQuery.PageInfo(
                __typename = typename!!,
                pageInfoFragment = pageInfoFragment
                )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantRemoteLocksQuery.PageInfo) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        // There is no beginObject or endObject here, so the fragment's fields land in the object
        // the caller opened.
        PageInfoFragmentAdapter.toJson(writer, customScalarAdapters, value.pageInfoFragment)
    }
}
