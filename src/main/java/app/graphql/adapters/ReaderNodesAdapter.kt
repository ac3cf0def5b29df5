/*
 * Decodes and encodes the tenant query data as a required list of nodes. Each node is handled by
 * TenantNodeAdapter inside a buffered object wrapper and may be null. Reading and writing use the
 * same wrapper chain.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object ReaderNodesAdapter : Adapter<TenantQuery.Data> {
  const val BATCH_SIZE: Int = 8

  private val FIELD_NAMES: List<String> = listOf(
    "nodes",
  )

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantQuery.Data {
    var _nodes: List<TenantQuery.Node?>? = null
    while (true) {
      when (reader.selectName(FIELD_NAMES)) {
        // Reading ends after the nodes value, or straight away on an empty object. In that case
        // _nodes stays null and the !! below throws.
        0 -> _nodes = TenantNodeAdapter.obj(true).nullable().list().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return TenantQuery.Data(
      nodes = _nodes!!
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantQuery.Data) {
    writeValue(writer, customScalarAdapters, value)
  }

  fun writeValue(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: TenantQuery.Data) {
    writer.name("nodes")
    TenantNodeAdapter.obj(true).nullable().list().toJson(writer, customScalarAdapters, value.nodes)
  }
}
