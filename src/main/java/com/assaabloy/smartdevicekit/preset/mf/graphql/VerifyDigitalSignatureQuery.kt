/*
 * Builds a GraphQL query that sends a lock ID and a digital signature to the server and reads back
 * whether it was verified. Apollo calls serializeVariables to write the two constructor properties
 * as variables, and adapter to turn the reply into Data. rootField ties the selections to the
 * schema's Query type.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.VerifyDigitalSignatureQuery_ResponseAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.VerifyDigitalSignatureQuery_VariablesAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.selections.VerifyDigitalSignatureQuerySelections

@Suppress("unused")
data class VerifyDigitalSignatureQuery(
  val lockid: String,
  val digitalsignature: String
) : Query<VerifyDigitalSignatureQuery.Data> {
  /**
   * Same identifier for every instance, whatever the variables hold.
   */
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun adapter(): Adapter<Data> = VerifyDigitalSignatureQuery_ResponseAdapter.Data.obj()

  /**
   * Passes this instance to the variables adapter, which writes lockid and digitalsignature for
   * the two non-null String arguments in the document.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters):
      Unit = VerifyDigitalSignatureQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.assaabloy.smartdevicekit.preset.mf.graphql.type.Query.type
  ).selections(VerifyDigitalSignatureQuerySelections.__root).build()

  /**
   * The field is nullable, so callers must check for null before reading verified.
   */
  data class Data(
    val verifyDigitalSignature: VerifyDigitalSignature?
  ) : Query.Data

  data class VerifyDigitalSignature(
    val verified: Boolean,
    val __typename: String
  )

  companion object {
    const val OPERATION_ID: String =
        "cce35917793e1ef121b6294dbc3b37e10c01a94a835b4176e7902fe79648abb1"

    const val OPERATION_NAME: String = "VerifyDigitalSignature"

    /**
     * A getter rebuilds the text on each access. ${'$'} yields a literal dollar sign, so $lockid
     * stays a GraphQL variable instead of a Kotlin template.
     */
    val OPERATION_DOCUMENT: String
      get() = "query VerifyDigitalSignature(${'$'}lockid: String!, ${'$'}digitalsignature: String!) { verifyDigitalSignature(lockid: ${'$'}lockid, digitalsignature: ${'$'}digitalsignature) { verified __typename } }"
  }
}
