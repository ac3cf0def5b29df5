/*
 * Converts the pageInfo object of the current user's devices query into __typename plus a
 * PageInfoFragment, and back. Reading scans the object for __typename, rewinds, and lets
 * PageInfoFragmentAdapter parse the same object again. Writing emits __typename and then the
 * fragment's fields inline.
 */
package app.graphql.adapters

import app.gql.fragments.PageInfoFragment
import app.gql.fragments.PageInfoFragmentAdapter
import app.graphql.operations3.CurrentUserDevicesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object TypenameNodeAdapter4 : Adapter<CurrentUserDevicesQuery.PageInfo> {
  private val RESPONSE_NAMES = listOf("__typename")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      CurrentUserDevicesQuery.PageInfo {
    var __typename: String? = null
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // The fragment reads its fields from the same object, so start over
    reader.rewind()
    // PageInfoFragmentAdapter reads the fragment's fields from the start of the object.
    val _pageInfoFragment: PageInfoFragment = PageInfoFragmentAdapter.fromJson(reader,
        customScalarAdapters)
    // If __typename never appeared, the !! throws NullPointerException.
    return CurrentUserDevicesQuery.PageInfo(__typename!!, _pageInfoFragment)
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: CurrentUserDevicesQuery.PageInfo,
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    // No key is written before the fragment, so its fields sit beside __typename in one object.
    PageInfoFragmentAdapter.toJson(writer, customScalarAdapters, value.pageInfoFragment)
  }
}
