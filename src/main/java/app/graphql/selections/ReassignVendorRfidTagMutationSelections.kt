package app.graphql.selections

import app.graphql.schema2.ReassignVendorRfidTagPayloadType
import app.graphql.schema2.StringType
import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable

/**
 * The selection tree of the reassignVendorRfidTag mutation's DOCUMENT: its input object is built from the
 * operation's variables, and only clientMutationId is read back.
 */
object ReassignVendorRfidTagMutationSelections {
  private val __payload: List<CompiledSelection> = listOf(
    CompiledField.Builder("clientMutationId", StringType.type).build()
  )

  val root: List<CompiledSelection> = listOf(
    CompiledField.Builder("reassignVendorRfidTag", ReassignVendorRfidTagPayloadType.type)
      .arguments(listOf(CompiledArgument.Builder("input", mapOf(
        "clientMutationId" to CompiledVariable("clientMutationId"),
        "identifier" to CompiledVariable("identifier"),
        "brand" to CompiledVariable("brand"),
        "tenantId" to CompiledVariable("tenantId")
      )).build()))
      .selections(__payload).build()
  )
}
