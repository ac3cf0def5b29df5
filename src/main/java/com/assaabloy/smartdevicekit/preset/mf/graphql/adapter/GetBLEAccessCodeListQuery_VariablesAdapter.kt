/*
 * Writes the query's one required variable, lockId, as a name/value pair into a JSON object the
 * caller has already begun. Parsing variables back is not supported.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter


import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.assaabloy.smartdevicekit.preset.mf.graphql.GetBLEAccessCodeListQuery

public object GetBLEAccessCodeListQuery_VariablesAdapter : Adapter<GetBLEAccessCodeListQuery> {
  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      GetBLEAccessCodeListQuery {
    // Always throws IllegalStateException, so this adapter works only in the writing direction.
    error("Input type used in output position")
  }

  public override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: GetBLEAccessCodeListQuery
  ) {
    writer.name("lockId")
    StringAdapter.toJson(writer, customScalarAdapters, value.lockId)
  }
}
