/*
 * Writes the single lockId variable of an AddBLEAccessCodeMutation into a JSON object the caller
 * has already opened. Parsing variables back throws IllegalStateException, since they only travel
 * outward.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.assaabloy.smartdevicekit.preset.mf.graphql.AddBLEAccessCodeMutation

object AddBLEAccessCodeMutation_VariablesAdapter : Adapter<AddBLEAccessCodeMutation> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      AddBLEAccessCodeMutation = throw IllegalStateException("Input type used in output position")

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: AddBLEAccessCodeMutation,
  ) {
    // lockId is a plain String with no Optional wrapper, so it is written on every call and never
    // omitted.
    writer.name("lockId")
    StringAdapter.toJson(writer, customScalarAdapters, value.lockId)
  }
}
