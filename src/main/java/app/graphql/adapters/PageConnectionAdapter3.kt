/*
 * Converts the amenities connection of the tenant amenities query, which holds a required pageInfo
 * and a nullable list of nullable nodes. pageInfo goes through ObjectWithTypenameAdapter and each
 * node through KeyRetriever, both as buffered object adapters.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantAmenitiesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object PageConnectionAdapter3 : Adapter<TenantAmenitiesQuery.Amenities> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantAmenitiesQuery.Amenities {
    var _pageInfo: TenantAmenitiesQuery.PageInfo? = null
    var _nodes: List<TenantAmenitiesQuery.Node1?>? = null
    while (true) {
      // Branch indices follow RESPONSE_NAMES order, so pageInfo is 0 and nodes is 1 here, the
      // reverse of NodePageAdapter. Reordering the list without changing the branches would swap
      // the fields.
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> _pageInfo = ObjectWithTypenameAdapter.obj(true).fromJson(reader, customScalarAdapters)
        1 -> _nodes =
            KeyRetriever.obj(true).nullable().list().nullable().fromJson(reader,
            customScalarAdapters)
        else -> break
      }
    }
    return TenantAmenitiesQuery.Amenities(
        pageInfo = _pageInfo!!,
        nodes = _nodes
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantAmenitiesQuery.Amenities,
  ) {
    writer.name("pageInfo")
    ObjectWithTypenameAdapter.obj(true).toJson(writer, customScalarAdapters, value.pageInfo)
    writer.name("nodes")
    // Both keys are always written, with a literal null for nodes when the list is null.
    KeyRetriever.obj(true).nullable().list().nullable().toJson(writer,
        customScalarAdapters, value.nodes)
  }

  private val RESPONSE_NAMES: List<String> = listOf("pageInfo", "nodes")
}
