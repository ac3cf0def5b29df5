/*
 * Writes the lockid and digitalsignature string variables, in that order, for the signature
 * verification query. Unlike the encryption variant it sends no randomchallenge, and reading is
 * not supported.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.assaabloy.smartdevicekit.preset.mf.graphql.VerifyDigitalSignatureQuery

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER")
public object VerifyDigitalSignatureQuery_VariablesAdapter : Adapter<VerifyDigitalSignatureQuery> {
  /**
   * Always throws IllegalStateException when called.
   */
  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      VerifyDigitalSignatureQuery = error("Input type used in output position")

  public override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
      value: VerifyDigitalSignatureQuery) {
    // Both values are required and are written with no null or Optional check.
    writer.name("lockid")
    StringAdapter.toJson(writer, customScalarAdapters, value.lockid)
    writer.name("digitalsignature")
    StringAdapter.toJson(writer, customScalarAdapters, value.digitalsignature)
  }
}
