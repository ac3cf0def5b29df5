/*
 * Reads the pageInfo object of TenantRalvaTiaQuery in two passes. The first pass picks out
 * __typename, then the reader rewinds and PageInfoFragmentAdapter parses the same object for its
 * own fields. Writing puts __typename and the fragment's fields into one object.
 */
package app.graphql.adapters

import app.gql.fragments.PageInfoFragmentAdapter
import app.graphql.operations3.TenantRalvaTiaQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object TypedObjectAdapter : Adapter<TenantRalvaTiaQuery.PageInfo> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantRalvaTiaQuery.PageInfo {
    var _typename: String? = null
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> _typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // Rewind returns to the start of the current object, so the caller must supply a buffered
    // reader. Otherwise the fragment would see no fields.
    reader.rewind()
    val pageInfoFragment = PageInfoFragmentAdapter.fromJson(reader, customScalarAdapters)
    // Unlike PossibleTypeAdapter, a missing __typename here throws NullPointerException at the !!,
    // and only after the fragment has already been parsed.
    return TenantRalvaTiaQuery.PageInfo(_typename!!, pageInfoFragment)
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantRalvaTiaQuery.PageInfo,
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

    PageInfoFragmentAdapter.toJson(
            writer, customScalarAdapters, value.pageInfoFragment)
  }

  private val RESPONSE_NAMES: List<String> = listOf("__typename")
}
