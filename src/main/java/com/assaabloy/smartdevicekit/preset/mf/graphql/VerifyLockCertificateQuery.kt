/*
 * Builds a GraphQL query that sends a lock certificate and a lock ID to the server and reads back
 * whether the certificate was verified. Apollo writes the two properties as variables through
 * serializeVariables and parses the reply into Data through adapter. rootField links the
 * selections to the schema's Query type.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.VerifyLockCertificateQuery_ResponseAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.VerifyLockCertificateQuery_VariablesAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.selections.VerifyLockCertificateQuerySelections

@Suppress("unused")
data class VerifyLockCertificateQuery(
  val lockcertificate: String,
  val lockid: String
) : Query<VerifyLockCertificateQuery.Data> {
  /**
   * Returns the companion's fixed identifier, unchanged by the variable values.
   */
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun adapter(): Adapter<Data> = VerifyLockCertificateQuery_ResponseAdapter.Data.obj()

  /**
   * The variables adapter reads lockcertificate and lockid from this instance to fill the two
   * String! arguments, so neither may carry a value the server rejects.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters):
      Unit = VerifyLockCertificateQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.assaabloy.smartdevicekit.preset.mf.graphql.type.Query.type
  ).selections(VerifyLockCertificateQuerySelections.__root).build()

  /**
   * Null here means the reply held no verification result, so check it before reading verified.
   */
  data class Data(
    val verifyLockCertificate: VerifyLockCertificate?
  ) : Query.Data

  data class VerifyLockCertificate(
    val verified: Boolean,
    val __typename: String
  )

  companion object {
    const val OPERATION_ID: String =
        "64d5fe0af1ea6cd0f51ff15a26fb3ae99bb4169929b46f9d5207d53b12262705"

    const val OPERATION_NAME: String = "VerifyLockCertificate"

    /**
     * ${'$'} emits a literal dollar sign, keeping $lockcertificate and $lockid as GraphQL
     * variables; the getter recreates the string on every call.
     */
    val OPERATION_DOCUMENT: String
      get() = "query VerifyLockCertificate(${'$'}lockcertificate: String!, ${'$'}lockid: String!) { verifyLockCertificate(lockcertificate: ${'$'}lockcertificate, lockid: ${'$'}lockid) { verified __typename } }"
  }
}
