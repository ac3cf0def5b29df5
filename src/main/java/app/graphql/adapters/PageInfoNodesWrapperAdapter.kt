/*
 * Converts the messages connection of the tenant messages query: a required pageInfo object plus
 * an optional list of text message nodes. Reading collects both keys, in whatever order they
 * arrive, before building MessagesConnection. Writing emits pageInfo first and then nodes, each
 * through the same buffered adapter used for reading.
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

object PageInfoNodesWrapperAdapter : Adapter<TenantMessagesQuery.MessagesConnection> {
  private val RESPONSE_NAMES = listOf("pageInfo", "nodes")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantMessagesQuery.MessagesConnection {
    var _pageInfo: TenantMessagesQuery.MessagesPageInfo? = null
    var _nodes: List<TenantMessagesQuery.MessagesTextMessageNode?>? = null
    while (true) {
      // Index 0 maps to pageInfo and 1 to nodes, following RESPONSE_NAMES. A repeated key
      // overwrites the earlier value.
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> _pageInfo = NamedObjectWithTypenameAdapter.obj(
            true).fromJson(reader, customScalarAdapters)
        1 ->
            _nodes = TextMessageAdapter.obj(
                true).nullable().list().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // pageInfo must have been seen or the !! throws, while nodes may stay null.
    return TenantMessagesQuery.MessagesConnection(_pageInfo!!, _nodes)
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantMessagesQuery.MessagesConnection,
  ) {
    writer.name("pageInfo")
    NamedObjectWithTypenameAdapter.obj(
        true).toJson(writer, customScalarAdapters, value.pageInfo)
    // nodes is written even when null, which gives an explicit JSON null instead of omitting the
    // key.
    writer.name("nodes")
    TextMessageAdapter.obj(
        true).nullable().list().nullable().toJson(writer, customScalarAdapters, value.nodes)
  }
}
