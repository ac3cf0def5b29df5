/*
 * Decodes and encodes one messages node of TenantMessagesQuery. The first pass picks out
 * __typename and id. When the typename satisfies the Tenant condition, the reader is rewound and
 * MessagesDataAdapter reads the whole object again into onTenant. Otherwise onTenant is null.
 * Encoding writes __typename and id, then appends the fragment fields into the same object only
 * when onTenant is set.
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
 *  Reads the 'Tenant' fragment fields when the typename allows it
 */
object TenantDataAdapter2 : Adapter<TenantMessagesQuery.MessagesNode> {
  override fun fromJson(
      reader: JsonReader,
      customScalarAdapters: CustomScalarAdapters,
  ): TenantMessagesQuery.MessagesNode {
    var __typename: String? = null

    var id: String? = null

    var MessagesTenantData: TenantMessagesQuery.MessagesOnTenant? = null

    while (true) {
      // Index 0 is __typename and index 1 is id, matching the order in RESPONSE_NAMES; any other
      // result stops the scan.
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // Without __typename the type test below cannot run, so a missing value aborts with
    // IllegalStateException.
    check(__typename != null) {
      "__typename was not found"
    }
    // Only a typename covered by possibleTypes("Tenant") makes this true, so onTenant is filled
    // for Tenant and left null otherwise.
    if (possibleTypes("Tenant").evaluate(customScalarAdapters.adapterContext.variables(), __typename,
        customScalarAdapters.adapterContext, null)) {
      // Rewinding is needed because the first pass already consumed the fields the fragment
      // adapter must see.
      reader.rewind()
      MessagesTenantData = MessagesDataAdapter.fromJson(reader, customScalarAdapters)
    }

    return TenantMessagesQuery.MessagesNode(
        __typename = __typename,
        id = id!!,
        onTenant = MessagesTenantData,
    )
  }

  override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: TenantMessagesQuery.MessagesNode,
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)

    val _v = value.onTenant
    // A null onTenant writes no fragment fields, which keeps the object to __typename and id.
    if (_v != null) {
      MessagesDataAdapter.toJson(writer, customScalarAdapters, _v)
    }
  }

  private val RESPONSE_NAMES: List<String> = listOf("__typename", "id")
}
