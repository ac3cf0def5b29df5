/*
 * Converts a paginated connection of the ids-based tenant query, which holds a required pageInfo
 * object and an optional list of nodes. pageInfo goes through TypedObjectAdapter and each node
 * through TypenameFragmentAdapter, both buffered so those adapters can rewind.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantRalvaTiaQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object PageInfoNodesAdapter2 : Adapter<TenantRalvaTiaQuery.RalvaTia> {
  /**
   * The order here fixes the indices: selectName returns 0 for pageInfo and 1 for nodes, matching
   * the branches below.
   */
  private val RESPONSE_NAMES = listOf("pageInfo", "nodes")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantRalvaTiaQuery.RalvaTia {
    var _pageInfo: TenantRalvaTiaQuery.PageInfo? = null
    var _nodes: List<TenantRalvaTiaQuery.Node1?>? = null
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> _pageInfo = TypedObjectAdapter.obj(
            true).fromJson(reader, customScalarAdapters)
        // Both the list and its elements are nullable, so a JSON null for nodes, or a missing key,
        // leaves _nodes null.
        1 ->
            _nodes = TypenameFragmentAdapter.obj(
                true).nullable().list().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // Only pageInfo is forced. A missing pageInfo throws NullPointerException, while a missing
    // nodes is accepted.
    return TenantRalvaTiaQuery.RalvaTia(_pageInfo!!, _nodes)
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantRalvaTiaQuery.RalvaTia,
  ) {
    writer.name("pageInfo")
    TypedObjectAdapter.obj(
        true).toJson(writer, customScalarAdapters, value.pageInfo)
    writer.name("nodes")
    TypenameFragmentAdapter.obj(
        true).nullable().list().nullable().toJson(writer, customScalarAdapters, value.nodes)
  }
}
