/*
 * Converts the messages query data, a required list under nodes, between JSON and
 * TenantMessagesQuery.MessagesData, passing each element to TenantDataAdapter2. Reading and
 * writing use the same adapter chain, so the list shape is symmetric.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantMessagesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object NodesWrapperAdapter2 : Adapter<TenantMessagesQuery.MessagesData> {
  private val RESPONSE_NAMES = listOf("nodes")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantMessagesQuery.MessagesData {
    var _nodes: List<TenantMessagesQuery.MessagesNode?>? = null
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // The chain reads a JSON array whose entries may be null, and buffers each non-null entry
        // before TenantDataAdapter2 parses it.
        0 -> _nodes =
            TenantDataAdapter2.obj(true).nullable().list().fromJson(reader,
                customScalarAdapters)
        else -> break
      }
    }
    // A response without nodes fails at the !! with NullPointerException.
    return TenantMessagesQuery.MessagesData(_nodes!!)
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantMessagesQuery.MessagesData,
  ) {
    writer.name("nodes")
    TenantDataAdapter2.obj(true).nullable().list().toJson(writer,
        customScalarAdapters, value.nodes)
  }
}
