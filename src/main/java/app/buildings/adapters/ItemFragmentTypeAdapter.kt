/*
 * Reads a PageInfo of GetTenantsRalvatiaQuery in two passes: first its __typename, then, after a
 * rewind, the whole object again through PageInfoFragmentAdapter, and joins both into one
 * PageInfo. toJson mirrors this by writing __typename and then the fragment's fields into the same
 * JSON object, with no nested key for the fragment.
 */
package app.buildings.adapters

import app.fragment.PageInfoFragmentAdapter
import app.graphql.operations2.GetTenantsRalvatiaQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

internal object ItemFragmentTypeAdapter : Adapter<GetTenantsRalvatiaQuery.PageInfo> {
  private val RESPONSE_NAMES: List<String> = listOf("__typename")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      GetTenantsRalvatiaQuery.PageInfo {
    var __typename__: String? = null
    while(true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> __typename__ = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // The loop above has moved past the object's fields, so the reader goes back to the start of
    // the object for the fragment adapter.
    reader.rewind()
    val pageInfoFragment = PageInfoFragmentAdapter.fromJson(reader, customScalarAdapters)
    return GetTenantsRalvatiaQuery.PageInfo(
      __typename = __typename__!!,
      pageInfoFragment = pageInfoFragment
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`:
      GetTenantsRalvatiaQuery.PageInfo) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    PageInfoFragmentAdapter.toJson(writer, customScalarAdapters, value.pageInfoFragment)
  }
}
