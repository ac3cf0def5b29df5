/*
 * Decodes and encodes one text-message node of TenantMessagesQuery. Only __typename is read
 * directly. If it matches TextMessage, the reader rewinds and VehicleTypedFragmentAdapter decodes
 * the same object into onTextMessage; any other typename leaves that null. Encoding writes
 * __typename and, when onTextMessage exists, that adapter's fields into the same object.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantMessagesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.possibleTypes

/**
 *  Reads the 'TextMessage' fragment fields when the typename allows it
 */
object TextMessageAdapter : Adapter<TenantMessagesQuery.MessagesTextMessageNode> {
  override fun fromJson(
      reader: JsonReader,
      customScalarAdapters: CustomScalarAdapters,
  ): TenantMessagesQuery.MessagesTextMessageNode {
    var __typename: String? = null

    var MessagesTextMessageData: TenantMessagesQuery.MessagesOnTextMessage? = null

    while (true) {
      // Only __typename is looked for; any other selectName result ends the loop.
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // A node without __typename is rejected with IllegalStateException.
    check(__typename != null) {
      "__typename was not found"
    }
    // The check passes only when __typename falls within the possible types of TextMessage. For
    // example, a node whose typename is TextMessage gets onTextMessage, and others get null.
    if (possibleTypes("TextMessage").evaluate(customScalarAdapters.adapterContext.variables(),
        __typename, customScalarAdapters.adapterContext, null)) {
      // The first pass moved past __typename, so the reader returns to the start of the object for
      // the fragment adapter.
      reader.rewind()
      MessagesTextMessageData = VehicleTypedFragmentAdapter.fromJson(reader, customScalarAdapters)
    }

    return TenantMessagesQuery.MessagesTextMessageNode(
        __typename = __typename,
        onTextMessage = MessagesTextMessageData,
    )
  }

  override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: TenantMessagesQuery.MessagesTextMessageNode,
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

    val _v = value.onTextMessage
    // Fragment fields are written only when onTextMessage is present, directly into the current
    // object, not under a nested key.
    if (_v != null) {
      VehicleTypedFragmentAdapter.toJson(writer, customScalarAdapters, _v)
    }
  }

  private val RESPONSE_NAMES: List<String> = listOf("__typename")
}
