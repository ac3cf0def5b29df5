/*
 * Writes the variables of the VerifyLockCertificate query as JSON and refuses to read them back.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.assaabloy.smartdevicekit.preset.mf.graphql.VerifyLockCertificateQuery

object VerifyLockCertificateQuery_VariablesAdapter : Adapter<VerifyLockCertificateQuery> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      VerifyLockCertificateQuery {
    // Reading is not supported: every call throws, whatever the input.
    throw UnsupportedOperationException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: VerifyLockCertificateQuery,
  ) {
    // Writes lockcertificate and then lockid as strings, with no braces of its own, so the caller
    // must already have opened an object.
    writer.name("lockcertificate")
    StringAdapter.toJson(writer, customScalarAdapters, value.lockcertificate)
    writer.name("lockid")
    StringAdapter.toJson(writer, customScalarAdapters, value.lockid)
  }
}
