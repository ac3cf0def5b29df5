/*
 * Converts TenantMessagesQuery.MessagesOnTenant, which holds one optional messages connection
 * handled by PageInfoNodesWrapperAdapter. fromJson keeps reading keys until selectName no longer
 * returns 0. toJson always writes the messages key, even when its value is null.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantMessagesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object MessagesDataAdapter: Adapter<TenantMessagesQuery.MessagesOnTenant> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantMessagesQuery.MessagesOnTenant {
    var messages: TenantMessagesQuery.MessagesConnection? = null
    @Suppress("NAME_SHADOWING")
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // nullable() lets a JSON null come back as a null messages value instead of passing it to
        // the object adapter.
        0    -> messages = PageInfoNodesWrapperAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return TenantMessagesQuery.MessagesOnTenant(
        messages = messages
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantMessagesQuery.MessagesOnTenant) {
    writer.name("messages")
    PageInfoNodesWrapperAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.messages)
  }

  /**
   * Index 0 in the when block above refers to this list's only entry.
   */
  private val RESPONSE_NAMES = listOf("messages")

  const val version = 8
}
