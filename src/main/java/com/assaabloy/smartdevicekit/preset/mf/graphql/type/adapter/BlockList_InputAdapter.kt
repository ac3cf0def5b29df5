/*
 * Serializes a BlockList input object into GraphQL request JSON as two string fields, badgeId then
 * email; parsing is refused, because an input type only goes from client to server.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.BlockList

object BlockList_InputAdapter : Adapter<BlockList> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): BlockList {
    // Reaching this means a BlockList was mistaken for response data, so the call fails at once.
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: BlockList,
  ) {
    writer.name("badgeId")
    StringAdapter.toJson(writer, customScalarAdapters, value.badgeId)

    writer.name("email")
    StringAdapter.toJson(writer, customScalarAdapters, value.email)

  }
}
