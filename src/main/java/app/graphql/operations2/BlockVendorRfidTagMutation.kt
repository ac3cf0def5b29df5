/*
 * Describes one GraphQL mutation that blocks a vendor RFID tag for a tenant, in the Apollo Kotlin
 * Mutation shape. The constructor fields are the operation variables, and serializeVariables hands
 * them to VendorRfidTagInputAdapter for the request body. rootField and adapter tell the runtime
 * which selections to read and how to parse the response into Data. id, document and name only
 * return the companion constants, so the sent text and the parsed shape must be changed together.
 */
package app.graphql.operations2

import app.buildings.adapters.BlockVendorRfidTagPayloadAdapter
import app.buildings.adapters.VendorRfidTagInputAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import java.io.IOException
import app.graphql.schema2.MutationType
import app.graphql.selections.BlockVendorRfidTagSelections

public data class BlockVendorRfidTagMutation(
  public val vendorRfidTagId: String,
  public val tenantId: String,
  public val clientMutationId: Optional<String?>,
) : Mutation<BlockVendorRfidTagMutation.Data> {
  public override fun id(): String = OPERATION_ID

  public override fun document(): String = OPERATION_DOCUMENT

  public override fun name(): String = OPERATION_NAME

  @Throws(IOException::class)
  public override fun serializeVariables(writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters) {
    VendorRfidTagInputAdapter.write(writer, customScalarAdapters, this)
  }

  public override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = MutationType.type
  ).selections(BlockVendorRfidTagSelections.root).build()

  public override fun adapter(): Adapter<Data> = BlockVendorRfidTagPayloadAdapter.obj()

  public data class Data(
    public val blockVendorRfidTag: BlockVendorRfidTag?,
  ) : Mutation.Data {
    // Only clientMutationId is selected, so a successful call returns nothing beyond that echoed
    // value, and blockVendorRfidTag itself may be null.
    public data class BlockVendorRfidTag(
      public val clientMutationId: String?,
    )
  }

  public companion object {
    public const val OPERATION_ID: String =
        "f29082691720dac434c7c72582fb93da025c8d336c32b178e575db9286ea1ea2"

    public val OPERATION_DOCUMENT: String
      get() = "mutation BlockVendorRfidTag(${"$"}vendorRfidTagId: ID!, ${"$"}tenantId: ID!, ${"$"}clientMutationId: String) { blockVendorRfidTag(input: { clientMutationId: ${"$"}clientMutationId vendorRfidTagId: ${"$"}vendorRfidTagId tenantId: ${"$"}tenantId } ) { clientMutationId } }"

    public const val OPERATION_NAME: String = "BlockVendorRfidTag"
  }
}
