/*
 * Builds a GraphQL query that asks the server whether a digital signature over a random challenge
 * checks out for a given lock id. All three arguments are required, both as constructor parameters
 * without defaults and as String! in the document. The runtime serializes them through the
 * variables adapter, sends the document, and decodes the reply with adapter into Data, whose
 * result carries a verified flag.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.VerifyDigitalSignatureEncryptionQuery_ResponseAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.VerifyDigitalSignatureEncryptionQuery_VariablesAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.selections.VerifyDigitalSignatureEncryptionQuerySelections

data class VerifyDigitalSignatureEncryptionQuery(
  val lockid: String,
  val digitalsignature: String,
  val randomchallenge: String
) : Query<VerifyDigitalSignatureEncryptionQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    VerifyDigitalSignatureEncryptionQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  /**
   * obj() wraps the Data adapter so it reads a JSON object into Data.
   */
  override fun adapter(): Adapter<Data> =
      VerifyDigitalSignatureEncryptionQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.assaabloy.smartdevicekit.preset.mf.graphql.type.Query.type
  ).selections(VerifyDigitalSignatureEncryptionQuerySelections.__root).build()

  /**
   * A null verifyDigitalSignatureEncryption means the server returned no result, which is not the
   * same as verified being false.
   */
  data class Data(
    val verifyDigitalSignatureEncryption: VerifyDigitalSignatureEncryption?
  ) : Query.Data

  /**
   * Both fields are non-null here, so the response adapter expects verified and __typename
   * whenever the outer object is present.
   */
  data class VerifyDigitalSignatureEncryption(
    val verified: Boolean,
    val __typename: String
  )

  companion object {
    const val OPERATION_ID: String =
        "7b13918a5b17baf7e7c8cad00fdb75b2d210c14c31ee637087cb13e723cfa174"

    const val OPERATION_NAME: String = "VerifyDigitalSignatureEncryption"

    /**
     * Selects __typename beside verified, which is why VerifyDigitalSignatureEncryption carries
     * that field.
     */
    val OPERATION_DOCUMENT: String
      get() = "query VerifyDigitalSignatureEncryption(\$lockid: String!, \$digitalsignature: String!, \$randomchallenge: String!) { verifyDigitalSignatureEncryption(lockid: \$lockid, digitalsignature: \$digitalsignature, randomchallenge: \$randomchallenge) { verified __typename } }"
  }
}
