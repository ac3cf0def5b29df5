/*
 * Serializes the query's two string variables, lockid followed by randomchallenge, as name/value
 * pairs for the request. The adapter only writes, so any attempt to decode variables fails.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.assaabloy.smartdevicekit.preset.mf.graphql.GetDigitalSignatureEncryptionQuery

object GetDigitalSignatureEncryptionQuery_VariablesAdapter :
    Adapter<GetDigitalSignatureEncryptionQuery> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      GetDigitalSignatureEncryptionQuery {
    // Variables only go out in requests and are never parsed back, so reading always throws
    // IllegalStateException.
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: GetDigitalSignatureEncryptionQuery,
  ) {
    // No beginObject is called here, so the writer must already be inside the variables object.
    writer.name("lockid")
    StringAdapter.toJson(writer, customScalarAdapters, value.lockid)
    writer.name("randomchallenge")
    StringAdapter.toJson(writer, customScalarAdapters, value.randomchallenge)
  }
}
