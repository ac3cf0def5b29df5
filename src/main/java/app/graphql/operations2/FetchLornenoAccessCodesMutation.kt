/*
 * Describes a GraphQL mutation that fetches a tenant's Lorneno access codes, in the Apollo Kotlin
 * Mutation shape. The tenantId and clientMutationId variables are written through
 * TenantInputAdapter. The response is parsed by FetchAccessCodesPayloadAdapter into Data, where
 * the access codes arrive as a fragment. The companion's document text holds both the mutation and
 * the LornenoAccessCodeFragment definition, so the parser's fields and this string must be changed
 * together.
 */
package app.graphql.operations2

import app.buildings.adapters.FetchAccessCodesPayloadAdapter
import app.buildings.adapters.TenantInputAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.fragment.AccessCodeFragment
import java.io.IOException
import app.graphql.schema2.MutationType
import app.graphql.selections.FetchKwiksetAccessCodesSelections

public data class FetchLornenoAccessCodesMutation(
  public val tenantId: String,
  public val clientMutationId: Optional<String?>,
) : Mutation<FetchLornenoAccessCodesMutation.Data> {
  public override fun id(): String = OPERATION_ID

  public override fun document(): String = OPERATION_DOCUMENT

  public override fun name(): String = OPERATION_NAME

  @Throws(IOException::class)
  public override fun serializeVariables(writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters) {
    TenantInputAdapter.write(writer, customScalarAdapters, this)
  }

  public override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = MutationType.type
  ).selections(FetchKwiksetAccessCodesSelections.root).build()

  public override fun adapter(): Adapter<Data> = FetchAccessCodesPayloadAdapter.obj()

  public data class Data(
    public val fetchLornenoAccessCodes: FetchLornenoAccessCodes?,
  ) : Mutation.Data {
    public data class FetchLornenoAccessCodes(
      public val clientMutationId: String?,
      public val accessCodes: AccessCodes?,
    )

    // __typename is requested next to the fragment spread so the parser can read the concrete
    // type. The fragment's fields (email, siteId, userAccess and userType) stay inside
    // lornenoAccessCodeFragment and are not flattened onto this class.
    public data class AccessCodes(
      public val __typename: String,
      public val lornenoAccessCodeFragment: AccessCodeFragment,
    )
  }

  public companion object {
    public const val OPERATION_ID: String =
        "109eaf8ef2537eaed596e3695b8843ab4fabf2883565b4d0e142deb0f066c452"

    /**
     * The getter builds the string on each access. Each ${"$"} piece yields a literal dollar sign,
     * so GraphQL variables such as $tenantId are not read as Kotlin string templates.
     */
    public val OPERATION_DOCUMENT: String
      get() = "mutation FetchLornenoAccessCodes(${"$"}tenantId: ID!, ${"$"}clientMutationId: String) { fetchLornenoAccessCodes(input: { clientMutationId: ${"$"}clientMutationId tenantId: ${"$"}tenantId } ) { clientMutationId accessCodes { __typename ...LornenoAccessCodeFragment } } }  fragment LornenoAccessCodeFragment on LornenoAccessCode { email siteId userAccess { accessId accessLevel deviceId } userType }"

    public const val OPERATION_NAME: String = "FetchLornenoAccessCodes"
  }
}
