/*
 * Builds a GraphQL query that sends a lock id and a random challenge and reads back a single
 * signature string. The variables adapter writes the two constructor values as query variables.
 * The response adapter parses the reply into Data. rootField describes the fields selected on the
 * schema's Query type. id, document and name return companion constants, so all instances share
 * the same operation text and differ only in their variables.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.GetDigitalSignatureEncryptionQuery_ResponseAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.GetDigitalSignatureEncryptionQuery_VariablesAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.selections.GetDigitalSignatureEncryptionQuerySelections

data class GetDigitalSignatureEncryptionQuery(
    val lockid: String, 
    val randomchallenge: String
) : Query<GetDigitalSignatureEncryptionQuery.Data> {
    override fun id(): String = OPERATION_ID
    override fun document(): String = OPERATION_DOCUMENT
    override fun name(): String = OPERATION_NAME
    override fun serializeVariables(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters
    ): Unit {
        GetDigitalSignatureEncryptionQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
    }

    /**
     * obj() wraps the response adapter so the reply's data is read as one JSON object into Data.
     */
    override fun adapter(): Adapter<Data> = GetDigitalSignatureEncryptionQuery_ResponseAdapter.Data.obj()

    override fun rootField(): CompiledField = CompiledField.Builder(
        name = "data",
        type = com.assaabloy.smartdevicekit.preset.mf.graphql.type.Query.type
    ).selections(GetDigitalSignatureEncryptionQuerySelections.__root).build()

    data class Data(
        val getDigitalSignatureEncryption: GetDigitalSignatureEncryption?
    ) : Query.Data
    data class GetDigitalSignatureEncryption(
        val signature: String,
        val __typename: String
    )
  companion object {
    /**
     * Fixed identifier that id() returns alongside the document text.
     */
    const val OPERATION_ID: String =
        "bb96419685d320488c76ce957fe0d38aab4e3113bee53b883d240a7671e164f7"
    val OPERATION_DOCUMENT: String
      get() =
            "query GetDigitalSignatureEncryption(${'$'}lockid: String!, ${'$'}randomchallenge: String!) { getDigitalSignatureEncryption(lockid: ${'$'}lockid, randomchallenge: ${'$'}randomchallenge) { signature __typename } }"
    const val OPERATION_NAME: String = "GetDigitalSignatureEncryption"
  }
}
