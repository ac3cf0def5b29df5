/*
 * Writes the smartLockId and credentialId variables of RequestSmartLockOfflineAuditLogsMutation as
 * JSON strings, and refuses to decode them.
 */
package app.graphql.adapters

import app.graphql.operations3.RequestSmartLockOfflineAuditLogsMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object SmartLockCredentialInputAdapter : Adapter<RequestSmartLockOfflineAuditLogsMutation> {
  override fun fromJson(
      reader: JsonReader,
      customScalarAdapters: CustomScalarAdapters,
  ): RequestSmartLockOfflineAuditLogsMutation {
    // error() throws IllegalStateException, so reading these variables always fails.
    error("Input type used in output position")
  }

  override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: RequestSmartLockOfflineAuditLogsMutation,
  ) {
    // Both keys are written unconditionally with the non-null StringAdapter, so both ids must be
    // set.
    writer.name("smartLockId")
    StringAdapter.toJson(writer, customScalarAdapters, value.smartLockId)

    writer.name("credentialId")
    StringAdapter.toJson(writer, customScalarAdapters, value.credentialId)
  }
}
