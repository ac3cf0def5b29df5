/*
 * Handles TenantCallsQuery.PageInfo, which holds a __typename plus a fragment decoded by
 * PageInfoFragmentAdapter. The reader passes over the object twice: the loop picks out __typename,
 * then rewind() restarts the object so the fragment adapter sees every key. On output, __typename
 * comes first and the fragment's fields follow in the same object.
 */
package app.graphql.adapters

import app.gql.fragments.PageInfoFragmentAdapter
import app.graphql.operations3.TenantCallsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object TypedNodeAdapter : Adapter<TenantCallsQuery.PageInfo> {
    private val RESPONSE_NAMES = listOf("__typename")

    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): TenantCallsQuery.PageInfo {
        // Stays null unless the first pass finds __typename, and the null is caught by !! when the
        // result is built.
        var typename: String? = null

        while (true) {
            if (reader.selectName(RESPONSE_NAMES) == 0) {
                typename = StringAdapter.fromJson(
                    reader,
                    customScalarAdapters
                )
            } else {
                break
            }
        }

        // Rewind so the fragment adapter reads the same object again
        reader.rewind()

        val pageInfoFragment = PageInfoFragmentAdapter.fromJson(
            reader,
            customScalarAdapters
        )

        // A missing __typename makes !! throw a NullPointerException, even though the fragment was
        // decoded.
        return TenantCallsQuery.PageInfo(
            __typename = typename!!, pageInfoFragment = pageInfoFragment
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: TenantCallsQuery.PageInfo
    ) {
        writer.name("__typename")
        StringAdapter.toJson(
            writer,
            customScalarAdapters,
            value.__typename
        )

        // The fragment adapter writes into the current object without opening its own, so its keys
        // become siblings of __typename.
        PageInfoFragmentAdapter.toJson(
            writer,
            customScalarAdapters,
            value.pageInfoFragment
        )
    }
}
