/*
 * Writes the partner certificate query's single variable, lockid, as a string pair. Unlike the
 * signature queries it sends no randomchallenge, and it refuses to decode variables.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.assaabloy.smartdevicekit.preset.mf.graphql.GetPartnerCertificateQuery

object GetPartnerCertificateQuery_VariablesAdapter : Adapter<GetPartnerCertificateQuery> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      GetPartnerCertificateQuery {
    // Variables are only serialized, so parsing them always throws IllegalStateException.
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: GetPartnerCertificateQuery,
  ) {
    // The writer must already be positioned inside the variables object.
    writer.name("lockid")
    StringAdapter.toJson(writer, customScalarAdapters, value.lockid)
  }
}
