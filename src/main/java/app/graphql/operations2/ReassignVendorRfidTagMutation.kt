/*
 * Describes a GraphQL mutation that reassigns a vendor RFID tag, identified by its identifier and
 * brand, to a tenant. serializeVariables writes the four variables, DOCUMENT places them into a
 * single input object, and the reply is parsed into Data, which only echoes clientMutationId. The
 * reply carries no tag fields, so cached fob pages, such as those of the tenant fobs query, are
 * not updated by this call.
 */
package app.graphql.operations2

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.buildings.adapters.LornenoAccessCodeInputAdapter
import app.buildings.adapters.ReassignVendorRfidTagPayloadAdapter
import app.graphql.schema2.MutationType
import app.graphql.selections.ReassignVendorRfidTagMutationSelections

/**
 * tenantId, identifier and brand are required variables in DOCUMENT, so all three must be
 * supplied.
 */
data class ReassignVendorRfidTagMutation(
  val tenantId: String,
  val identifier: String,
  val brand: String,
  val clientMutationId: Optional<String?>,
) : Mutation<ReassignVendorRfidTagMutation.Data> {
  public override fun id(): String = "4622396a4aa0d83560d4a224e53ec419963dbffdf228abed8f098480bc03ba09"

  public override fun document(): String = DOCUMENT

  public override fun name(): String = "ReassignVendorRfidTag"

  public override fun rootField(): CompiledField =
    CompiledField.Builder("data", MutationType.type).selections(ReassignVendorRfidTagMutationSelections.root).build()

  /**
   * Maps the top-level reply object onto Data through the obj() wrapper.
   */
  public override fun adapter(): Adapter<Data> = ReassignVendorRfidTagPayloadAdapter.obj()

  public override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // Writes tenantId, identifier, brand and clientMutationId as the variables JSON.
    LornenoAccessCodeInputAdapter.write(writer, customScalarAdapters, this)
  }

  public data class Data(
    public val reassignVendorRfidTag: ReassignVendorRfidTag?,
  ) : Mutation.Data

  /**
   * The field is null when the server returns no payload for the mutation.
   */
  public data class ReassignVendorRfidTag(
    public val clientMutationId: String?,
  )

  public companion object {
    public val DOCUMENT: String
      get() = "mutation ReassignVendorRfidTag(${'$'}tenantId: ID!, ${'$'}identifier: String!, ${'$'}brand: String!, ${'$'}clientMutationId: String) { reassignVendorRfidTag(input: { clientMutationId: ${'$'}clientMutationId identifier: ${'$'}identifier brand: ${'$'}brand tenantId: ${'$'}tenantId } ) { clientMutationId } }"
  }
}
