/*
 * Converts a tenant calls query object whose only field is a required list of nodes. Each node is
 * read through CallsTenantAdapter inside a buffered object wrapper, and writeValue emits the list
 * with the same wrapper chain.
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

object NodesConnectionAdapter : Adapter<TenantCallsQuery.Data2> {
  const val BATCH_SIZE: Int = 8

  private val FIELD_NAMES: List<String> = listOf(
    "nodes",
  )

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantCallsQuery.Data2 {
    var _nodes: List<TenantCallsQuery.Node2?>? = null
    while (true) {
      when (reader.selectName(FIELD_NAMES)) {
        // This list has no outer nullable(), unlike the nodes in ConnectionAdapter, so only
        // individual elements may be null.
        0 -> _nodes = CallsTenantAdapter.obj(true).nullable().list().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return TenantCallsQuery.Data2(
      nodes = _nodes!!
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantCallsQuery.Data2) {
    writeValue(writer, customScalarAdapters, value)
  }

  fun writeValue(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: TenantCallsQuery.Data2) {
    writer.name("nodes")
    CallsTenantAdapter.obj(true).nullable().list().toJson(writer, customScalarAdapters, value.nodes)
  }
}
