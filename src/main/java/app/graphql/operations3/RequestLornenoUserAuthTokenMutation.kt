/*
 * Requests a user auth token for one tenant. The constructor values become the mutation's
 * variables, which TenantMutationInputAdapter writes. RequestAuthTokenAdapter reads the server
 * reply into Data, where the payload and the token may each be null. Because this is a data class,
 * two instances are equal only when both variables match.
 */
package app.graphql.operations3

import app.graphql.adapters.RequestAuthTokenAdapter
import app.graphql.adapters.TenantMutationInputAdapter
import app.graphql.operations.RequestLornenoUserAuthTokenSelections
import app.graphql.schema.MutationRoot
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

/**
 * clientMutationId uses Apollo's Optional, so Absent leaves the variable out while Present(null)
 * sends an explicit null. tenantId is required and fills the ID! variable.
 */
data class RequestLornenoUserAuthTokenMutation(
  val clientMutationId: Optional<String?>,
  val tenantId: String,
) : Mutation<RequestLornenoUserAuthTokenMutation.Data> {
  data class Data(
    val requestLornenoUserAuthToken: RequestLornenoUserAuthToken?,
  ) : Mutation.Data

  data class RequestLornenoUserAuthToken(
    val userAuthToken: UserAuthToken?,
    val clientMutationId: String?,
  )

  /**
   * When a token is returned, idToken is always present, but expiresIn may be null.
   */
  data class UserAuthToken(
    val expiresIn: Int?,
    val idToken: String,
  )

  override fun id(): String = "4f6209611584c3d3928f81658e833e78e81b4f3a7d00ba12a48f701f4c79a33c"

  override fun name(): String = "RequestLornenoUserAuthToken"

  override fun document(): String = documentText()

  override fun adapter(): Adapter<Data> =
      RequestAuthTokenAdapter.obj()

  override fun rootField(): CompiledField =
      CompiledField.Builder("data", type = MutationRoot.type)
          .selections(selections = RequestLornenoUserAuthTokenSelections.INSTANCE.selections)
          .build()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // The JSON keys this adapter writes must match $clientMutationId and $tenantId in
    // documentText, because the server binds variables by name.
    TenantMutationInputAdapter.toJson(writer, customScalarAdapters, this)
  }

  companion object {
    fun documentText(): String =
        "mutation RequestLornenoUserAuthToken(\$clientMutationId: String, \$tenantId: ID!) { requestLornenoUserAuthToken(input: { clientMutationId: \$clientMutationId tenantId: \$tenantId } ) { userAuthToken { expiresIn idToken } clientMutationId } }"
  }
}
