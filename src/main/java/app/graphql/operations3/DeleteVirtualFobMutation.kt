/*
 * Wraps the DeleteVirtualFob GraphQL mutation as an Apollo Mutation that removes fobs for a list
 * of user device ids. Apollo sends document() under name() and id(), writes the variables through
 * UserDeviceIdsInputAdapter, and parses the reply with DeleteVirtualFobDataAdapter into Data,
 * whose payload reports which ids failed.
 */
package app.graphql.operations3

import app.graphql.adapters.DeleteVirtualFobDataAdapter
import app.graphql.adapters.UserDeviceIdsInputAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.graphql.schema.MutationRoot
import app.graphql.operations.DeleteVirtualFobSelections

/**
 * userDeviceIds is a non-null Kotlin list of strings, matching the [ID!]! type in the document,
 * while clientMutationId is optional.
 */
public data class DeleteVirtualFobMutation(
  public val clientMutationId: Optional<String?>,
  public val userDeviceIds: List<String>,
) : Mutation<DeleteVirtualFobMutation.Data> {
  public override fun id(): String = "a6875ed8fa011b78fd745f24e4b5d3d075df22eb4db7591a5b307cfd0eb8a0d1"

  public override fun document(): String = OPERATION_DOCUMENT

  public override fun name(): String = "DeleteVirtualFob"

  public override fun serializeVariables(writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters): Unit {
    // The adapter receives the whole mutation object and writes both variables from its
    // properties.
    UserDeviceIdsInputAdapter.toJson(writer, customScalarAdapters, this)
  }

  public override fun adapter(): Adapter<Data> = DeleteVirtualFobDataAdapter.obj()

  public override fun rootField(): CompiledField =
      CompiledField.Builder("data", MutationRoot.type)
      .selections(DeleteVirtualFobSelections.INSTANCE.selections)
      .build()


  /**
   * deleteVirtualFob is nullable, so a null payload has to be handled before reading its failed
   * list.
   */
  public data class Data(
    public val deleteVirtualFob: DeleteVirtualFob?,
  ) : Mutation.Data

  /**
   * failed is a non-null list of non-null ids ([ID!]!), which may be empty.
   */
  public data class DeleteVirtualFob(
    public val clientMutationId: String?,
    public val failed: List<String>,
  )

  public companion object {
    /**
     * Both variables go into a single inline input object, and the selection asks back only
     * clientMutationId and failed.
     */
    public val OPERATION_DOCUMENT: String
      get() = "mutation DeleteVirtualFob(\$clientMutationId: String, \$userDeviceIds: [ID!]!) { deleteVirtualFob(input: { clientMutationId: \$clientMutationId userDeviceIds: \$userDeviceIds } ) { clientMutationId failed } }"
  }
}
