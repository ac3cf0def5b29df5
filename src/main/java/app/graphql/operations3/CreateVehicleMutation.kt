/*
 * Wraps the CreateVehicle GraphQL mutation for the Apollo Kotlin runtime.
 * CreateVehicleInputAdapter writes the constructor's variables, and CreateVehicleAdapter parses
 * the reply into CreateVehicleResponseData. That reply nests a CreatePayload with
 * clientMutationId, a list of error codes and the created vehicle. The vehicle's own fields sit in
 * a separate VehicleFragment object, reached through VehicleItem. Every nested class compares,
 * hashes and prints by value over its fields in declaration order.
 */
package app.graphql.operations3

import app.graphql.adapters.CreateVehicleAdapter
import app.graphql.adapters.CreateVehicleInputAdapter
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
import app.graphql.operations.CreateVehicleSelections

class CreateVehicleMutation(
  val clientMutationId: Optional<String?>,
  val tenantId: String,
  val vehicle: VehicleInput,
) : Mutation<CreateVehicleMutation.CreateVehicleResponseData> {
  override fun id(): String = "f908024396666f301e177f71319b722c576022acec6abc5e016da7f862fa43dd"

  override fun document(): String = documentText()

  override fun name(): String = "CreateVehicle"

  override fun adapter(): Adapter<CreateVehicleResponseData> = CreateVehicleAdapter.obj()

  /**
   * Reuses the precompiled createVehicleField selection under MutationRoot, which has to stay in
   * step with documentText, including the fields of VehicleFragment.
   */
  override fun rootField(): CompiledField = CompiledField.Builder(
    "data",
    MutationRoot.type,
  ).selections(CreateVehicleSelections.instance.createVehicleField).build()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) = CreateVehicleInputAdapter.toJson(writer, customScalarAdapters, this)

  class CreateVehicleResponseData(
    val createVehicle: CreatePayload?,
  ) : Mutation.Data {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true

      if (other !is CreateVehicleResponseData) return false

      if (createVehicle != other.createVehicle)
      return false

      return true
    }

    override fun hashCode(): Int = createVehicle?.hashCode() ?: 0

    override fun toString(): String = "Data(createVehicle=$createVehicle)"
  }

  /**
   * Holds one entry of CreatePayload.errors, and its code is nullable, so an entry can carry no
   * code at all.
   */
  class VehicleError2(
    val code: VehicleErrorCodeEnum?,
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true

      if (other !is VehicleError2) return false

      if (code != other.code)
      return false

      return true
    }

    override fun hashCode(): Int = code?.hashCode() ?: 0

    override fun toString(): String = "Error(code=$code)"
  }

  /**
   * The document selects __typename next to the fragment spread, so this class keeps it; the
   * vehicle's own fields are read through vehicleFragment.
   */
  class VehicleItem(
    val __typename: String,
    val vehicleFragment: VehicleFragment,
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true

      if (other !is VehicleItem) return false

      if (__typename != other.__typename)
      return false

      if (vehicleFragment != other.vehicleFragment)
      return false

      return true
    }

    override fun hashCode(): Int {
      var result = __typename.hashCode()
      result = 31 * result + (vehicleFragment.hashCode())
      return result
    }

    override fun toString(): String = "Vehicle(__typename=$__typename, vehicleFragment=$vehicleFragment)"
  }

  /**
   * errors is a non-null list, while vehicle is nullable, and nothing here links the two, so
   * callers check both rather than inferring one from the other.
   */
  class CreatePayload(
    val clientMutationId: String?,
    val errors: List<VehicleError2>,
    val vehicle: VehicleItem?,
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true

      if (other !is CreatePayload) return false

      if (clientMutationId != other.clientMutationId)
      return false

      if (errors != other.errors)
      return false

      if (vehicle != other.vehicle)
      return false

      return true
    }

    /**
     * Null fields add 0, and an empty list hashes to 1. For example, a null clientMutationId,
     * empty errors and a null vehicle give 31 * (31 * 0 + 1) + 0 = 31.
     */
    override fun hashCode(): Int {
      var result = clientMutationId?.hashCode() ?: 0
      result = 31 * result + (errors.hashCode())
      result = 31 * result + (vehicle?.hashCode() ?: 0)
      return result
    }

    /**
     * The printed labels CreateVehicle, Error, Vehicle and Data follow the selection names and
     * differ from the class names, so logs show those labels.
     */
    override fun toString(): String = "CreateVehicle(clientMutationId=$clientMutationId, errors=$errors, vehicle=$vehicle)"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true

    if (other !is CreateVehicleMutation) return false

    if (clientMutationId != other.clientMutationId)
    return false

    if (tenantId != other.tenantId)
    return false

    if (vehicle != other.vehicle)
    return false

    return true
  }

  override fun hashCode(): Int {
    var result = clientMutationId.hashCode()
    result = 31 * result + (tenantId.hashCode())
    result = 31 * result + (vehicle.hashCode())
    return result
  }

  override fun toString(): String = "CreateVehicleMutation(clientMutationId=$clientMutationId, tenantId=$tenantId, vehicle=$vehicle)"

  companion object {
    /**
     * The vehicle variable goes in whole as the nested input field of the createVehicle input
     * object. The fragment definition is appended after the operation so that the server can
     * resolve the ...VehicleFragment spread.
     */
    fun documentText(): String = "mutation CreateVehicle(\$clientMutationId: String, \$tenantId: ID!, \$vehicle: VehicleInput!) { createVehicle(input: { clientMutationId: \$clientMutationId tenantId: \$tenantId input: \$vehicle } ) { clientMutationId errors { code } vehicle { __typename ...VehicleFragment } } }  fragment VehicleFragment on Vehicle { id licensePlateNumber licensePlateIssuer { id country name } make model type color }"
  }
}
