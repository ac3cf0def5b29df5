/*
 * Maps the data of the smart-lock query, a single nullable `node`, to and from JSON by delegating
 * the node object to `SmartLockTypeAdapter`.
 */
package app.graphql.adapters

import app.graphql.operations3.FetchSmartLockQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object NodeWrapperAdapter : Adapter<FetchSmartLockQuery.Data> {
  private val RESPONSE_NAMES: List<String> = listOf("node")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      FetchSmartLockQuery.Data {
    var node: FetchSmartLockQuery.Node? = null
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // `obj(true)` buffers the node object before the inner adapter sees it, so that adapter
        // can rewind within the object. `nullable()` returns null for a JSON null, as does an
        // absent key.
        0 -> node = SmartLockTypeAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return FetchSmartLockQuery.Data(
      node = node
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: FetchSmartLockQuery.Data
  ) {
    writer.name("node")
    // The same buffered, nullable wrapper is used for writing, so the node's fields go inside one
    // object under `node`.
    SmartLockTypeAdapter.obj(true).nullable().toJson(writer, customScalarAdapters,
        value.node)
  }
}
