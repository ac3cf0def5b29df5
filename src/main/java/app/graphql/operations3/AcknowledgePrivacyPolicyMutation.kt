/*
 * Describes a GraphQL mutation that acknowledges a privacy policy by version and returns the
 * echoed client mutation id. The Apollo runtime reads the text from document() and writes the two
 * constructor values as variables through VersionInputAdapter. It parses the reply into Data using
 * AcknowledgePrivacyPolicyAdapter, and rootField() ties the Mutation root type to the prebuilt
 * selection for the acknowledgePrivacyPolicy field.
 */
package app.graphql.operations3

import app.graphql.adapters.AcknowledgePrivacyPolicyAdapter
import app.graphql.adapters.VersionInputAdapter
import app.graphql.operations.AcknowledgePrivacyPolicySelections
import app.graphql.schema.MutationRoot
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

data class AcknowledgePrivacyPolicyMutation(
    val version: String,
    val clientMutationId: Optional<String?> = Optional.Absent,
) : Mutation<AcknowledgePrivacyPolicyMutation.Data> {
  override fun document(): String = DOCUMENT

  override fun name(): String = "AcknowledgePrivacyPolicy"

  /**
   * This is a fixed literal that is not derived from DOCUMENT, so editing the operation text does
   * not change it.
   */
  override fun id(): String = "1699502ecd01a1089f0c144eec24c3af88122547ca50a1c806d18e53d3675dc0"

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    VersionInputAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): Adapter<Data> = AcknowledgePrivacyPolicyAdapter.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = MutationRoot.type
  ).selections(AcknowledgePrivacyPolicySelections.instance.acknowledgePrivacyPolicyField).build()

  data class Data(
    val acknowledgePrivacyPolicy: AcknowledgePrivacyPolicy?,
  ) : Mutation.Data

  data class AcknowledgePrivacyPolicy(
    val clientMutationId: String?,
  )

  companion object {
    val DOCUMENT: String
      get() =
          "mutation AcknowledgePrivacyPolicy(\$version: String!, \$clientMutationId: String) { acknowledgePrivacyPolicy(input: { version: \$version clientMutationId: \$clientMutationId } ) { clientMutationId } }"
  }
}
