/*
 * Wraps the DeleteVehicle GraphQL mutation as an Apollo Mutation. The constructor holds the three
 * variables, serializeVariables passes the whole object to DeleteVehicleVariablesAdapter, and
 * adapter() turns the response JSON into Data. Apollo reads id(), document() and name() to build
 * the request, and rootField() to get the compiled selection set from DeleteVehicleSelections.
 */
package app.graphql.operations3

import app.graphql.adapters.DeleteVehicleDataAdapter
import app.graphql.adapters.DeleteVehicleVariablesAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.graphql.schema.MutationRoot
import app.graphql.operations.DeleteVehicleSelections

/**
 * clientMutationId is an Apollo Optional, so leaving it absent stays distinct from sending an
 * explicit null; tenantId and vehicleId are plain non-null strings because the document declares
 * both as ID!.
 */
public data class DeleteVehicleMutation(
  public val clientMutationId: Optional<String?>,
  public val tenantId: String,
  public val vehicleId: String,
) : Mutation<DeleteVehicleMutation.Data> {
  public override fun id(): String = "60cdd3bcc7aa10e0960b25fdbcbda460aa8004ec0c86a5221df388d1e60c49b3"

  public override fun document(): String = OPERATION_DOCUMENT

  public override fun name(): String = "DeleteVehicle"

  public override fun serializeVariables(writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters): Unit {
    DeleteVehicleVariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  public override fun adapter(): Adapter<Data> = DeleteVehicleDataAdapter.obj()

  public override fun rootField(): CompiledField =
      CompiledField.Builder("data", MutationRoot.type)
      .selections(DeleteVehicleSelections.INSTANCE.selections)
      .build()


  /**
   * deleteVehicle is null whenever the response carries null for that field; otherwise its payload
   * holds only the echoed clientMutationId.
   */
  public data class Data(
    public val deleteVehicle: DeleteVehicle?,
  ) : Mutation.Data

  public data class DeleteVehicle(
    public val clientMutationId: String?,
  )

  public companion object {
    /**
     * The escaped dollar signs keep the GraphQL variable names from being read as Kotlin string
     * templates; the three variables are packed into one inline input object for deleteVehicle.
     */
    public val OPERATION_DOCUMENT: String
      get() = "mutation DeleteVehicle(\$clientMutationId: String, \$tenantId: ID!, \$vehicleId: ID!) { deleteVehicle(input: { clientMutationId: \$clientMutationId tenantId: \$tenantId vehicleId: \$vehicleId } ) { clientMutationId } }"
  }
}
