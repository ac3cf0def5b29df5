/*
 * Serializes the digital signature query's variables, lockid then randomchallenge, as string pairs
 * for the request. Reading variables back is refused.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.assaabloy.smartdevicekit.preset.mf.graphql.GetDigitalSignatureQuery

object GetDigitalSignatureQuery_VariablesAdapter : Adapter<GetDigitalSignatureQuery> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      GetDigitalSignatureQuery {
    // The variables are write-only, so decoding them always throws IllegalStateException.
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: GetDigitalSignatureQuery,
  ) {
    // The caller must already have opened the enclosing JSON object, because none is opened here.
    writer.name("lockid")
    StringAdapter.toJson(writer, customScalarAdapters, value.lockid)
    writer.name("randomchallenge")
    StringAdapter.toJson(writer, customScalarAdapters, value.randomchallenge)
  }
}
