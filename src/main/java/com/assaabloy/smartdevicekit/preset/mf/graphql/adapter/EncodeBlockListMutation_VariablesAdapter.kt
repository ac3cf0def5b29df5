/*
 * Serializes the block list mutation's only variable and refuses to parse variables. blockList is
 * written only when it is Optional.Present. Its value goes through a chain of adapter wrappers:
 * BlockList_InputAdapter writes each element as an object, list() writes them as an array, and
 * nullable() permits a null list.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.present
import com.assaabloy.smartdevicekit.preset.mf.graphql.EncodeBlockListMutation
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.adapter.BlockList_InputAdapter

public object EncodeBlockListMutation_VariablesAdapter : Adapter<EncodeBlockListMutation> {
  /**
   * Variables go only to the server, so reading them throws.
   */
  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      EncodeBlockListMutation = throw IllegalStateException("Input type used in output position")

  public override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: EncodeBlockListMutation
  ) {
    // Example: Absent writes nothing, Present(null) writes "blockList": null, and Present holding
    // two items writes an array of two objects.
    if (value.blockList is Optional.Present) {
      writer.name("blockList")
      // present() unwraps the Optional, nullable() handles a null list, list() writes the array,
      // and obj() adds each element's braces around BlockList_InputAdapter's fields.
      BlockList_InputAdapter.obj().list().nullable().present().toJson(writer, customScalarAdapters, value.blockList)
    }
  }
}
