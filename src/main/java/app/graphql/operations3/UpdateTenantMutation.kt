/*
 * Updates a tenant's contact details and away message. TenantInputAdapter2 writes the constructor
 * fields as variables, and DOCUMENT places tenantId and clientMutationId at the top of the input
 * object and the four text fields under tenantAttributes. UpdateTenantAdapter then reads back only
 * the echoed clientMutationId. tenantId is the one required value, and the rest default to
 * Optional.Absent.
 */
package app.graphql.operations3

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.graphql.adapters.TenantInputAdapter2
import app.graphql.adapters.UpdateTenantAdapter
import app.graphql.operations.UpdateTenantSelections
import app.graphql.schema.MutationRoot

@Suppress("warnings")
data class UpdateTenantMutation(
  val clientMutationId: Optional<String?> = Optional.Absent,
  val tenantId: String,
  val phoneNumber: Optional<String?> = Optional.Absent,
  val firstName: Optional<String?> = Optional.Absent,
  val lastName: Optional<String?> = Optional.Absent,
  val awayMessage: Optional<String?> = Optional.Absent,
) : Mutation<UpdateTenantMutation.Data> {
  override fun id(): String = "414731c9efc3fa0aa95ac665b792b0f7bb886d5014461dc043984661d6ed22cf"

  override fun name(): String = "UpdateTenant"

  override fun document(): String = DOCUMENT

  override fun adapter(): Adapter<Data> = UpdateTenantAdapter.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = MutationRoot.type
  ).selections(UpdateTenantSelections.instance.updateTenantField).build()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    TenantInputAdapter2.toJson(writer, customScalarAdapters, this)
  }

  data class UpdateTenant(
    val clientMutationId: String?,
  )

  /**
   * updateTenant is nullable, so a reply can parse with no payload, and callers check it before
   * reading clientMutationId.
   */
  data class Data(
    val updateTenant: UpdateTenant?,
  ) : Mutation.Data

  companion object {
    val DOCUMENT: String
      get() = "mutation UpdateTenant(${'$'}clientMutationId: String, ${'$'}tenantId: ID!, ${'$'}phoneNumber: String, ${'$'}firstName: String, ${'$'}lastName: String, ${'$'}awayMessage: String) { updateTenant(input: { clientMutationId: ${'$'}clientMutationId tenantId: ${'$'}tenantId tenantAttributes: { awayMessage: ${'$'}awayMessage firstName: ${'$'}firstName lastName: ${'$'}lastName phoneNumber: ${'$'}phoneNumber }  } ) { clientMutationId } }"
  }
}
