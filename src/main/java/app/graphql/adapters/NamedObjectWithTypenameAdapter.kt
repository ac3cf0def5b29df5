/*
 * Builds TenantMessagesQuery.MessagesPageInfo from a page-info object in two passes: one for
 * __typename, then, after rewinding, a full pass by PageInfoFragmentAdapter over the same fields.
 * rewind only works on a reader that can replay the current object, such as the buffered reader
 * obj(true) supplies, so a caller must wrap this adapter that way. toJson writes into an object
 * the caller has already opened.
 */
package app.graphql.adapters

import app.gql.fragments.PageInfoFragmentAdapter
import app.graphql.operations3.TenantMessagesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object NamedObjectWithTypenameAdapter : Adapter<TenantMessagesQuery.MessagesPageInfo> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): TenantMessagesQuery.MessagesPageInfo {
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
        // A response without __typename fails here through !! with NullPointerException rather
        // than yielding a half-filled value.
        return TenantMessagesQuery.MessagesPageInfo(
            __typename = __typename!!,
            pageInfoFragment = pageInfoFragment
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: TenantMessagesQuery.MessagesPageInfo
    ) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        PageInfoFragmentAdapter.toJson(writer, customScalarAdapters, value.pageInfoFragment)
    }

    private val RESPONSE_NAMES = listOf(
        "__typename",
    )
}
