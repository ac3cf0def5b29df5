/*
 * Asks the server to issue a mobile credential for a given brand. BrandInputAdapter writes
 * clientMutationId and brand as variables, and the document places both in one input object.
 * RequestMobileCredentialAdapter reads the reply, which selects only clientMutationId, so no
 * credential data comes back from this call.
 */
package app.graphql.operations3

import app.graphql.adapters.BrandInputAdapter
import app.graphql.adapters.RequestMobileCredentialAdapter
import app.graphql.operations.RequestMobileCredentialSelections
import app.graphql.schema.MutationRoot
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

/**
 * brand fills the required String! variable. Passing Optional.Absent for clientMutationId omits
 * that variable instead of sending null.
 */
data class RequestMobileCredentialMutation(
  val clientMutationId: Optional<String?>,
  val brand: String,
) : Mutation<RequestMobileCredentialMutation.Data> {
  data class Data(
    val requestMobileCredential: RequestMobileCredential?,
  ) : Mutation.Data

  data class RequestMobileCredential(
    val clientMutationId: String?,
  )

  override fun id(): String = "d546131b951856b19d9ceb0aacbef41d4ff0ea5edb90f3c4cf623e2097ab73bb"

  override fun name(): String = "RequestMobileCredential"

  override fun document(): String = documentText()

  override fun adapter(): Adapter<Data> =
      RequestMobileCredentialAdapter.obj()

  override fun rootField(): CompiledField =
      CompiledField.Builder("data", type = MutationRoot.type)
          .selections(selections = RequestMobileCredentialSelections.INSTANCE.selections)
          .build()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // The keys written here must match $clientMutationId and $brand in documentText, since the
    // server binds variables by name.
    BrandInputAdapter.toJson(writer, customScalarAdapters, this)
  }

  companion object {
    fun documentText(): String =
        "mutation RequestMobileCredential(\$clientMutationId: String, \$brand: String!) { requestMobileCredential(input: { clientMutationId: \$clientMutationId brand: \$brand } ) { clientMutationId } }"
  }
}
