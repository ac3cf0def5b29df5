/*
 * Builds the compiled field tree that Apollo walks to read and normalize this mutation's response.
 * The private lists are nested from the inside out, and each one is used by a list declared after
 * it. The order matters because an object's properties initialize top to bottom, so a list that
 * referred to one declared later would see null.
 */
package app.graphql.selections

import app.graphql.schema2.FetchLornenoAccessCodesPayloadType
import app.graphql.schema2.IntType
import app.graphql.schema2.LornenoAccessCodeType
import app.graphql.schema2.LornenoUserAccessType
import app.graphql.schema2.StringType
import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull

/**
 * The selection tree of FetchLornenoAccessCodesMutation's DOCUMENT: the tenant's Lorneno access
 * codes with their user accesses.
 */
object FetchKwiksetAccessCodesSelections {
  private val __userAccess: List<CompiledSelection> = listOf(
    CompiledField.Builder("accessId", StringType.type).build(),
    CompiledField.Builder("accessLevel", StringType.type).build(),
    CompiledField.Builder("deviceId", StringType.type).build()
  )

  /**
   * userAccess is a list of non-null entries, but the list itself and every scalar field here may
   * be null.
   */
  private val __accessCodeFragment: List<CompiledSelection> = listOf(
    CompiledField.Builder("email", StringType.type).build(),
    CompiledField.Builder("siteId", StringType.type).build(),
    CompiledField.Builder("userAccess", LornenoUserAccessType.type.notNull().list())
      .selections(__userAccess).build(),
    CompiledField.Builder("userType", IntType.type).build()
  )

  /**
   * __typename is read first so that the type-condition fragment applies only when the returned
   * object's type matches it.
   */
  private val __accessCodes: List<CompiledSelection> = listOf(
    CompiledField.Builder("__typename", StringType.type.notNull()).build(),
    CompiledFragment.Builder("LornenoAccessCode", listOf("LornenoAccessCode"))
      .selections(__accessCodeFragment).build()
  )

  private val __payload: List<CompiledSelection> = listOf(
    CompiledField.Builder("clientMutationId", StringType.type).build(),
    CompiledField.Builder("accessCodes", LornenoAccessCodeType.type).selections(__accessCodes).build()
  )

  /**
   * The input argument is an object whose two fields are filled from the variables
   * clientMutationId and tenantId by name, so the variables that are sent must use those names.
   */
  val root: List<CompiledSelection> = listOf(
    CompiledField.Builder("fetchLornenoAccessCodes", FetchLornenoAccessCodesPayloadType.type)
      .arguments(listOf(CompiledArgument.Builder("input", mapOf(
        "clientMutationId" to CompiledVariable("clientMutationId"),
        "tenantId" to CompiledVariable("tenantId")
      )).build()))
      .selections(__payload).build()
  )
}
