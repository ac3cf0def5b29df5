/*
 * Maps the result of the smart lock offline audit log request mutation to and from JSON; that
 * result carries only a nullable clientMutationId. Reading fills one local variable and builds the
 * result when the loop ends. Writing emits the same single field.
 */
package app.graphql.adapters

import app.graphql.operations3.RequestSmartLockOfflineAuditLogsMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object ClientMutationIdOptionalAdapter : Adapter<RequestSmartLockOfflineAuditLogsMutation.RequestSmartLockOfflineAuditLogs> {
  private val RESPONSE_NAMES = listOf("clientMutationId")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      RequestSmartLockOfflineAuditLogsMutation.RequestSmartLockOfflineAuditLogs {
    var _clientMutationId: String? = null
    // Index 0 is clientMutationId, the only listed name, and any other result ends the loop. A
    // response without the field therefore still yields an object with a null id.
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> _clientMutationId =
            NullableStringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return RequestSmartLockOfflineAuditLogsMutation.RequestSmartLockOfflineAuditLogs(_clientMutationId)
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: RequestSmartLockOfflineAuditLogsMutation.RequestSmartLockOfflineAuditLogs,
  ) {
    writer.name("clientMutationId")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.clientMutationId)
  }
}
