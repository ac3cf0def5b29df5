/*
 * Converts TenantMessagesQuery.MessagesOnTextMessage, which pairs __typename with a fragment
 * parsed by MessageAdapter. fromJson reads __typename, rewinds, and hands the whole object to
 * MessageAdapter. toJson writes __typename and then lets MessageAdapter add its keys into the same
 * object.
 */
package app.graphql.adapters

import app.gql.fragments.MessageAdapter
import app.graphql.operations3.TenantMessagesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object VehicleTypedFragmentAdapter: Adapter<TenantMessagesQuery.MessagesOnTextMessage> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantMessagesQuery.MessagesOnTextMessage {
    var __typename: String? = null
    @Suppress("NAME_SHADOWING")
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0    -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // The fragment reads its fields from the start of the same object
    reader.rewind()
    // Without the rewind, MessageAdapter would start after the keys the loop has already consumed
    // and could miss its own fields.
    val tenantMessageFragment = MessageAdapter.fromJson(reader, customScalarAdapters)
    // __typename!! throws NullPointerException when the key is absent.
    return TenantMessagesQuery.MessagesOnTextMessage(
        __typename = __typename!!,
        tenantMessageFragment = tenantMessageFragment
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantMessagesQuery.MessagesOnTextMessage) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    MessageAdapter.toJson(writer, customScalarAdapters, value.tenantMessageFragment)
  }

  private val RESPONSE_NAMES = listOf("__typename")

  const val version = 8
}
