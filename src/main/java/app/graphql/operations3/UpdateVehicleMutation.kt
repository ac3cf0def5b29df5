/*
 * Wraps the UpdateVehicle GraphQL mutation as an Apollo Mutation that sends new vehicle data and
 * reads back errors plus the updated vehicle. VehicleMutationInputAdapter writes all four
 * variables, UpdateVehicleDataAdapter parses the reply into Data, and rootField() gives Apollo the
 * selections from UpdateVehicleSelections. The updated vehicle arrives wrapped around
 * VehicleFragment, so it shares its type with every other operation that spreads that fragment.
 */
package app.graphql.operations3

import app.graphql.adapters.UpdateVehicleDataAdapter
import app.graphql.adapters.VehicleMutationInputAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.elnorel.gql.denizen.type.VehicleErrorCodeEnum
import app.gql.fragments.VehicleFragment
import app.graphql.schema.MutationRoot
import app.graphql.schema.VehicleInput
import app.graphql.operations.UpdateVehicleSelections

/**
 * vehicle is a VehicleInput object sent as the $vehicle variable, which the document places in the
 * field named input inside the mutation's input object; only clientMutationId may be left absent.
 */
public data class UpdateVehicleMutation(
  public val clientMutationId: Optional<String?>,
  public val tenantId: String,
  public val vehicleId: String,
  public val vehicle: VehicleInput,
) : Mutation<UpdateVehicleMutation.Data> {
  public override fun id(): String = "ed92356370d2c06cff8347dae1bc3fa10e91da2e9682bf21bcebfedbf62b52c1"

  public override fun document(): String = OPERATION_DOCUMENT

  public override fun name(): String = "UpdateVehicle"

  public override fun serializeVariables(writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters): Unit {
    VehicleMutationInputAdapter.toJson(writer, customScalarAdapters, this)
  }

  public override fun adapter(): Adapter<Data> = UpdateVehicleDataAdapter.obj()

  public override fun rootField(): CompiledField =
      CompiledField.Builder("data", MutationRoot.type)
      .selections(UpdateVehicleSelections.INSTANCE.selections)
      .build()


  public data class Data(
    public val updateVehicle: UpdateVehicle?,
  ) : Mutation.Data

  /**
   * errors is a non-null list, while vehicle is nullable, so callers need to read both fields
   * instead of assuming one from the other.
   */
  public data class UpdateVehicle(
    public val clientMutationId: String?,
    public val errors: List<Error>,
    public val vehicle: Vehicle?,
  )

  /**
   * code is a nullable enum, so an entry may come back with no code.
   */
  public data class Error(
    public val code: VehicleErrorCodeEnum?,
  )

  /**
   * __typename is kept next to the fragment so the parsed object records the concrete type the
   * server reported.
   */
  public data class Vehicle(
    public val __typename: String,
    public val vehicleFragment: VehicleFragment,
  )

  public companion object {
    /**
     * The VehicleFragment definition follows the mutation text; it selects the plate issuer as a
     * nested object with id, country and name.
     */
    public val OPERATION_DOCUMENT: String
      get() = "mutation UpdateVehicle(\$clientMutationId: String, \$tenantId: ID!, \$vehicleId: ID!, \$vehicle: VehicleInput!) { updateVehicle(input: { clientMutationId: \$clientMutationId tenantId: \$tenantId vehicleId: \$vehicleId input: \$vehicle } ) { clientMutationId errors { code } vehicle { __typename ...VehicleFragment } } }  fragment VehicleFragment on Vehicle { id licensePlateNumber licensePlateIssuer { id country name } make model type color }"
  }
}
