/*
 * Converts the paginated calls connection of the tenant calls query, which has a required pageInfo
 * object and an optional list of nodes. Both nested fields are handed to other adapters wrapped
 * with obj(true). Reading and writing use the same wrapper chains, so the two directions keep the
 * same shape.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantCallsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object ConnectionAdapter : Adapter<TenantCallsQuery.Calls> {
  const val BATCH_SIZE: Int = 8

  private val FIELD_NAMES: List<String> = listOf(
    "pageInfo",
    "nodes",
  )

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantCallsQuery.Calls {
    var _pageInfo: TenantCallsQuery.PageInfo? = null
    var _nodes: List<TenantCallsQuery.Node1?>? = null
    while (true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> _pageInfo = TypedNodeAdapter.obj(true).fromJson(reader, customScalarAdapters)
        // Wrappers apply from the inside out: each element goes through
        // TypenameFragmentWrapperAdapter inside a buffered object, each element may be null, and
        // the whole list may also be null. For example, a list holding a null and an object is
        // accepted, and so is a bare JSON null.
        1 -> _nodes = TypenameFragmentWrapperAdapter.obj(true).nullable().list().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return TenantCallsQuery.Calls(
      pageInfo = _pageInfo!!,
      nodes = _nodes
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantCallsQuery.Calls) {
    writeValue(writer, customScalarAdapters, value)
  }

  fun writeValue(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: TenantCallsQuery.Calls) {
    writer.name("pageInfo")
    TypedNodeAdapter.obj(true).toJson(writer, customScalarAdapters, value.pageInfo)
    writer.name("nodes")
    TypenameFragmentWrapperAdapter.obj(true).nullable().list().nullable().toJson(writer, customScalarAdapters, value.nodes)
  }
}
