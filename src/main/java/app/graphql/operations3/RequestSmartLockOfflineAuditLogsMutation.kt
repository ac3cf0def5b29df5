/*
 * Asks the server for a smart lock's offline audit logs for one credential.
 * SmartLockCredentialInputAdapter writes the two constructor values as variables.
 * SmartLockAuditLogAdapter then reads a reply that selects only clientMutationId, so the logs
 * themselves are not part of this response.
 */
package app.graphql.operations3

import app.graphql.adapters.SmartLockAuditLogAdapter
import app.graphql.adapters.SmartLockCredentialInputAdapter
import app.graphql.operations.RequestSmartLockOfflineAuditLogsSelections
import app.graphql.schema.MutationRoot
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

/**
 * Both values are required. The document renames them inside the input object, so smartLockId is
 * sent as deviceId and credentialId as identifier.
 */
data class RequestSmartLockOfflineAuditLogsMutation(
  val smartLockId: String,
  val credentialId: String,
) : Mutation<RequestSmartLockOfflineAuditLogsMutation.Data> {
  data class Data(
    val requestSmartLockOfflineAuditLogs: RequestSmartLockOfflineAuditLogs?,
  ) : Mutation.Data

  data class RequestSmartLockOfflineAuditLogs(
    val clientMutationId: String?,
  )

  override fun id(): String = "6447a8418839bf89c58e8b8cecfa626d3fea8f82f5f98080e5a902ba86e158c5"

  override fun name(): String = "RequestSmartLockOfflineAuditLogs"

  override fun document(): String = documentText()

  override fun adapter(): Adapter<Data> =
      SmartLockAuditLogAdapter.obj()

  override fun rootField(): CompiledField =
      CompiledField.Builder("data", type = MutationRoot.type)
          .selections(selections = RequestSmartLockOfflineAuditLogsSelections.INSTANCE.selections)
          .build()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // The keys written here must be smartLockId and credentialId, not deviceId and identifier,
    // because the renaming happens in documentText.
    SmartLockCredentialInputAdapter.toJson(writer, customScalarAdapters, this)
  }

  companion object {
    /**
     * No $clientMutationId variable is declared, so the input never carries one, even though the
     * reply selects that field.
     */
    fun documentText(): String =
        "mutation RequestSmartLockOfflineAuditLogs(\$smartLockId: ID!, \$credentialId: String!) { requestSmartLockOfflineAuditLogs(input: { deviceId: \$smartLockId identifier: \$credentialId } ) { clientMutationId } }"
  }
}
