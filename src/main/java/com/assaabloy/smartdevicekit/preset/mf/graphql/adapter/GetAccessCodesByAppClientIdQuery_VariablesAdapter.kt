/*
 * Writes the query's single required variable, appClientId, as a name/value pair into an object
 * the caller has already opened. Reading variables is not supported: fromJson always throws
 * IllegalStateException.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter


import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.assaabloy.smartdevicekit.preset.mf.graphql.GetAccessCodesByAppClientIdQuery

public object GetAccessCodesByAppClientIdQuery_VariablesAdapter : Adapter<GetAccessCodesByAppClientIdQuery> {
  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      GetAccessCodesByAppClientIdQuery {
    error("Input type used in output position")
  }

  public override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: GetAccessCodesByAppClientIdQuery
  ) {
    // Written unconditionally because this variable is not wrapped in Optional.
    writer.name("appClientId")
    StringAdapter.toJson(writer, customScalarAdapters, value.appClientId)
  }
}
