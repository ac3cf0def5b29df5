/*
 * Wraps the CallElevator GraphQL mutation for the Apollo Kotlin runtime. The constructor holds the
 * three variables, and serializeVariables hands them to AccessPointInputAdapter. document()
 * supplies the operation text, and adapter() parses the reply into CallElevatorResponseData. The
 * response carries only clientMutationId, so a caller gets nothing else back about the call.
 * equals and hashCode compare by value, so two mutations with equal variables, or two equal
 * responses, are equal.
 */
package app.graphql.operations3

import app.graphql.adapters.AccessPointInputAdapter
import app.graphql.adapters.CallElevatorAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.graphql.schema.MutationRoot
import app.graphql.operations.CallElevatorSelections

class CallElevatorMutation(
  val tenantId: String,
  val accessPointId: String,
  val clientMutationId: Optional<String?>,
) : Mutation<CallElevatorMutation.CallElevatorResponseData> {
  override fun id(): String = "770cdd23c652b5f73ed823c482ee54f18a588b357743235b9155e0fdb75028d1"

  override fun document(): String = documentText()

  override fun name(): String = "CallElevator"

  override fun adapter(): Adapter<CallElevatorResponseData> = CallElevatorAdapter.obj()

  /**
   * Describes the response shape under MutationRoot with the precompiled callElevatorField
   * selection, and it has to stay in step with documentText when either changes.
   */
  override fun rootField(): CompiledField = CompiledField.Builder(
    "data",
    MutationRoot.type,
  ).selections(CallElevatorSelections.instance.callElevatorField).build()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) = AccessPointInputAdapter.toJson(writer, customScalarAdapters, this)

  class CallElevatorResponseData(
    val callElevator: CallElevatorPayload?,
  ) : Mutation.Data {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true

      if (other !is CallElevatorResponseData) return false

      if (callElevator != other.callElevator)
      return false

      return true
    }

    // A null payload hashes to 0, which matches equals, since equals treats two null payloads as
    // equal.
    override fun hashCode(): Int = callElevator?.hashCode() ?: 0

    override fun toString(): String = "Data(callElevator=$callElevator)"
  }

  class CallElevatorPayload(
    val clientMutationId: String?,
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true

      if (other !is CallElevatorPayload) return false

      if (clientMutationId != other.clientMutationId)
      return false

      return true
    }

    /**
     * Starting from 0, the single step leaves just the field's hash, and a null clientMutationId
     * gives 31 * 0 + 0 = 0.
     */
    override fun hashCode(): Int {
      var result = 0
      result = 31 * result + (clientMutationId?.hashCode() ?: 0)
      return result
    }

    override fun toString(): String = "CallElevator(clientMutationId=$clientMutationId)"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true

    if (other !is CallElevatorMutation) return false

    if (tenantId != other.tenantId)
    return false

    if (accessPointId != other.accessPointId)
    return false

    if (clientMutationId != other.clientMutationId)
    return false

    return true
  }

  /**
   * Mixes the three variables in the same order that equals checks them; clientMutationId is an
   * Optional and is never null, so it needs no null guard.
   */
  override fun hashCode(): Int {
    var result = tenantId.hashCode()
    result = 31 * result + (accessPointId.hashCode())
    result = 31 * result + (clientMutationId.hashCode())
    return result
  }

  override fun toString(): String = "CallElevatorMutation(tenantId=$tenantId, accessPointId=$accessPointId, clientMutationId=$clientMutationId)"

  companion object {
    /**
     * The three flat variables are built into the input object inside the text itself, so callers
     * never construct an input type.
     */
    fun documentText(): String = "mutation CallElevator(\$tenantId: ID!, \$accessPointId: ID!, \$clientMutationId: String) { callElevator(input: { clientMutationId: \$clientMutationId accessPointId: \$accessPointId tenantId: \$tenantId } ) { clientMutationId } }"
  }
}
