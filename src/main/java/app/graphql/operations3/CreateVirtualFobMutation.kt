/*
 * Defines the CreateVirtualFob GraphQL mutation for the Apollo runtime. The constructor holds the
 * variables, which serializeVariables writes through ProvisionDeviceInputAdapter, and adapter()
 * reads the reply into Data. document() and id() supply the query text and a fixed identifier, and
 * rootField() gives the compiled selection set rooted at the mutation type.
 */
package app.graphql.operations3

import app.graphql.adapters.CreateVirtualFobDataAdapter
import app.graphql.adapters.ProvisionDeviceInputAdapter
import app.graphql.operations.CreateVirtualFobSelections
import app.graphql.schema.MutationRoot
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

/**
 * Only deviceProvisioningBlob is required, matching String! in DOCUMENT. Each Optional field can
 * tell a variable that was left out apart from one sent as null.
 */
data class CreateVirtualFobMutation(
  val clientMutationId: Optional<String?>,
  val deviceProvisioningBlob: String,
  val legacyUserDeviceId: Optional<String?>,
  val tenantId: Optional<String?>,
  val userDeviceId: Optional<String?>,
) : Mutation<CreateVirtualFobMutation.Data> {
  override fun adapter(): Adapter<Data> = CreateVirtualFobDataAdapter.obj() 

  override fun document(): String = 
    // id: 006a824f45e0f7508babd5d560c75a14e8dd56dc648df317a40b1b46f741a302
    DOCUMENT

  /**
   * Returns the same string that is noted beside DOCUMENT in document(), so the two must change
   * together whenever the query text changes.
   */
  override fun id(): String = "006a824f45e0f7508babd5d560c75a14e8dd56dc648df317a40b1b46f741a302"

  override fun name(): String = "CreateVirtualFob"

  override fun rootField(): CompiledField = CompiledField.Builder("data", MutationRoot.type)
    .selections(CreateVirtualFobSelections.instance.createVirtualFobField)
    .build()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    ProvisionDeviceInputAdapter.toJson(writer, customScalarAdapters, this)
  }

  data class CreateVirtualFob(
    val clientMutationId: String?,
    val digitizationReference: String,
  )

  /**
   * createVirtualFob is nullable here, so callers must handle a Data that carries no
   * CreateVirtualFob.
   */
  data class Data(
    val createVirtualFob: CreateVirtualFob?,
  ) : Mutation.Data

  companion object {
    val DOCUMENT: String
      get() = "mutation CreateVirtualFob(\$clientMutationId: String, \$deviceProvisioningBlob: String!, \$legacyUserDeviceId: String, \$tenantId: ID, \$userDeviceId: ID) { createVirtualFob(input: { clientMutationId: \$clientMutationId deviceProvisioningBlob: \$deviceProvisioningBlob legacyUserDeviceId: \$legacyUserDeviceId tenantId: \$tenantId userDeviceId: \$userDeviceId } ) { clientMutationId digitizationReference } }"
  }
}
