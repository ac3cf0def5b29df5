/*
 * Converts the VendorRfidTags connection of GetTenantsFobsQuery between JSON and its model.
 * fromJson reads __typename, pageInfo and nodes in whatever order the object gives them, each
 * through its own adapter, and toJson writes them back in a fixed order. PageInfoNodeAdapter
 * handles the page info, and TenantFragmentNodeAdapter handles each node, both wrapped with
 * obj(true).
 */
package app.buildings.adapters

import app.graphql.operations2.GetTenantsFobsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

internal object ConnectionAdapter : Adapter<GetTenantsFobsQuery.VendorRfidTags> {
  /**
   * selectName returns the index of a key in this list, so the order here must match the branches
   * of the when below.
   */
  private val RESPONSE_NAMES: List<String> = listOf("__typename",
      "pageInfo",
      "nodes")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      GetTenantsFobsQuery.VendorRfidTags {
    var __typename: String? = null
    var pageInfo: GetTenantsFobsQuery.PageInfo? = null
    var nodes: List<GetTenantsFobsQuery.Node1?>? = null
    while(true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> pageInfo = PageInfoNodeAdapter.obj(true).fromJson(reader,
            customScalarAdapters)
        // Parses a nullable list of nullable nodes, so both a null list and null entries such as
        // [null, {...}] are kept as they are.
        2 -> nodes =
            TenantFragmentNodeAdapter.obj(true).nullable().list().nullable().fromJson(reader,
            customScalarAdapters)
        else -> break
      }
    }
    // __typename and pageInfo are required: if either key never appeared, !! throws a
    // NullPointerException, while nodes may stay null.
    return GetTenantsFobsQuery.VendorRfidTags(__typename!!, pageInfo!!, nodes)
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`:
      GetTenantsFobsQuery.VendorRfidTags) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    writer.name("pageInfo")
    PageInfoNodeAdapter.obj(true).toJson(writer, customScalarAdapters,
        value.pageInfo)
    writer.name("nodes")
    TenantFragmentNodeAdapter.obj(true).nullable().list().nullable().toJson(writer,
        customScalarAdapters, value.nodes)
  }
}
