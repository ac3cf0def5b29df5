package app.graphql.selections

import app.graphql.schema2.BlockVendorRfidTagPayloadType
import app.graphql.schema2.StringType
import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable

/**
 * The selection tree of the blockVendorRfidTag mutation's DOCUMENT: its input object is built from the
 * operation's variables, and only clientMutationId is read back.
 */
object BlockVendorRfidTagSelections {
  private val __payload: List<CompiledSelection> = listOf(
    CompiledField.Builder("clientMutationId", StringType.type).build()
  )

  val root: List<CompiledSelection> = listOf(
    CompiledField.Builder("blockVendorRfidTag", BlockVendorRfidTagPayloadType.type)
      .arguments(listOf(CompiledArgument.Builder("input", mapOf(
        "clientMutationId" to CompiledVariable("clientMutationId"),
        "vendorRfidTagId" to CompiledVariable("vendorRfidTagId"),
        "tenantId" to CompiledVariable("tenantId")
      )).build()))
      .selections(__payload).build()
  )
}
