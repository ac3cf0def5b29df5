/*
 * Defines a GraphQL query that takes a lock id and a random challenge and returns a signature
 * string. Its shape matches the encryption variant beside it but names a different server field.
 * serializeVariables passes this instance to the variables adapter. adapter() turns the response
 * JSON into Data. rootField() ties the selections to the schema's Query type. The identifier, text
 * and name come from the companion object, so they never vary between instances.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.GetDigitalSignatureQuery_ResponseAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.GetDigitalSignatureQuery_VariablesAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.selections.GetDigitalSignatureQuerySelections

data class GetDigitalSignatureQuery(
    val lockid: String, 
    val randomchallenge: String
) : Query<GetDigitalSignatureQuery.Data> {
    override fun id(): String = OPERATION_ID
    override fun document(): String = OPERATION_DOCUMENT
    override fun name(): String = OPERATION_NAME
    override fun serializeVariables(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters
    ): Unit {
        GetDigitalSignatureQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
    }

    /**
     * obj() wraps the response adapter so Data is read from a JSON object.
     */
    override fun adapter(): Adapter<Data> = GetDigitalSignatureQuery_ResponseAdapter.Data.obj()

    override fun rootField(): CompiledField = CompiledField.Builder(
        name = "data",
        type = com.assaabloy.smartdevicekit.preset.mf.graphql.type.Query.type
    ).selections(GetDigitalSignatureQuerySelections.__root).build()

    data class Data(
        val getDigitalSignature: GetDigitalSignature?
    ) : Query.Data
    data class GetDigitalSignature(
        val signature: String,
        val __typename: String
    )
  companion object {
    const val OPERATION_ID: String =
        "e16a84179b3c0876fac12d8362901fdfb940fee29b318e238cd1a1734cd4b3a9"
    val OPERATION_DOCUMENT: String
      get() =
            "query GetDigitalSignature(${'$'}lockid: String!, ${'$'}randomchallenge: String!) { getDigitalSignature(lockid: ${'$'}lockid, randomchallenge: ${'$'}randomchallenge) { signature __typename } }"
    const val OPERATION_NAME: String = "GetDigitalSignature"
  }
}
