/*
 * Parses and writes the data root of the offline audit log request mutation. Its one field is the
 * nullable mutation payload, handled by ClientMutationIdOptionalAdapter without buffering.
 * fromJson collects the payload in a selectName loop and wraps it in Data, and toJson writes the
 * same key back.
 */
package app.graphql.adapters

import app.graphql.operations3.RequestSmartLockOfflineAuditLogsMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object SmartLockAuditLogAdapter :
    Adapter<RequestSmartLockOfflineAuditLogsMutation.Data> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      RequestSmartLockOfflineAuditLogsMutation.Data {
    var _requestSmartLockOfflineAuditLogs:
        RequestSmartLockOfflineAuditLogsMutation.RequestSmartLockOfflineAuditLogs? = null
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // A JSON null payload stays null and never reaches the payload adapter. Keys other than
        // requestSmartLockOfflineAuditLogs are skipped.
        0 -> _requestSmartLockOfflineAuditLogs =
            ClientMutationIdOptionalAdapter.obj().nullable().fromJson(reader,
            customScalarAdapters)
        else -> break
      }
    }
    // No field is required here, so even an empty object {} yields
    // Data(requestSmartLockOfflineAuditLogs = null).
    return RequestSmartLockOfflineAuditLogsMutation.Data(
        requestSmartLockOfflineAuditLogs = _requestSmartLockOfflineAuditLogs
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: RequestSmartLockOfflineAuditLogsMutation.Data,
  ) {
    writer.name("requestSmartLockOfflineAuditLogs")
    // nullable() writes a literal null when the payload is null, so the key is always present in
    // the output.
    ClientMutationIdOptionalAdapter.obj().nullable().toJson(writer, customScalarAdapters,
        value.requestSmartLockOfflineAuditLogs)
  }

  private val RESPONSE_NAMES: List<String> = listOf("requestSmartLockOfflineAuditLogs")
}
