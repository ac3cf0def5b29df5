/*
 * Serializes the single optional blockList variable of ConfirmBlockListMutation; fromJson cannot
 * be used and throws IllegalStateException.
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
import com.assaabloy.smartdevicekit.preset.mf.graphql.ConfirmBlockListMutation
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.adapter.BlockList_InputAdapter

object ConfirmBlockListMutation_VariablesAdapter : Adapter<ConfirmBlockListMutation> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        ConfirmBlockListMutation {
      error("Input type used in output position")
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: ConfirmBlockListMutation
    ) {
      // When blockList is Optional.Absent, nothing is written; Present(null) writes "blockList":
      // null.
      if (value.blockList is Optional.Present) {
        writer.name("blockList")
        // Read the chain from the inside out: BlockList_InputAdapter writes each element as a JSON
        // object, list() gathers them into an array, nullable() allows a null list, and present()
        // unwraps the Optional.
        BlockList_InputAdapter.obj().list().nullable()
            .present().toJson(writer, customScalarAdapters, value.blockList)
      }
    }
  }
