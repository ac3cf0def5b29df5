/*
 * Writes the three string variables lockid, digitalsignature and randomchallenge, in that order,
 * as JSON name/value pairs for the encryption-variant verification query. Reading is not
 * supported.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.assaabloy.smartdevicekit.preset.mf.graphql.VerifyDigitalSignatureEncryptionQuery

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER")
public object VerifyDigitalSignatureEncryptionQuery_VariablesAdapter :
    Adapter<VerifyDigitalSignatureEncryptionQuery> {
  /**
   * Always throws IllegalStateException, because variables are only ever written.
   */
  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      VerifyDigitalSignatureEncryptionQuery = error("Input type used in output position")

  public override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: VerifyDigitalSignatureEncryptionQuery) {
    // Each of the three values is required and is written with the non-null StringAdapter, with no
    // Optional check.
    writer.name("lockid")
    StringAdapter.toJson(writer, customScalarAdapters, value.lockid)
    writer.name("digitalsignature")
    StringAdapter.toJson(writer, customScalarAdapters, value.digitalsignature)
    writer.name("randomchallenge")
    StringAdapter.toJson(writer, customScalarAdapters, value.randomchallenge)
  }
}
