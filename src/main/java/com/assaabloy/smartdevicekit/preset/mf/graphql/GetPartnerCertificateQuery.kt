/*
 * Defines a GraphQL query that sends only a lock id and reads back one certificate string. The
 * constructor value becomes the single query variable through the variables adapter. The reply is
 * parsed into Data by the response adapter. rootField() links the selections to the schema's Query
 * type. All instances share the companion's identifier, document and name.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.GetPartnerCertificateQuery_ResponseAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.GetPartnerCertificateQuery_VariablesAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.selections.GetPartnerCertificateQuerySelections

data class GetPartnerCertificateQuery(
    val lockid: String
) : Query<GetPartnerCertificateQuery.Data> {
    override fun id(): String = OPERATION_ID
    override fun document(): String = OPERATION_DOCUMENT
    override fun name(): String = OPERATION_NAME
    override fun serializeVariables(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters
    ): Unit {
        GetPartnerCertificateQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
    }

    /**
     * obj() wraps the response adapter so Data is read from a JSON object.
     */
    override fun adapter(): Adapter<Data> = GetPartnerCertificateQuery_ResponseAdapter.Data.obj()

    override fun rootField(): CompiledField = CompiledField.Builder(
        name = "data",
        type = com.assaabloy.smartdevicekit.preset.mf.graphql.type.Query.type
    ).selections(GetPartnerCertificateQuerySelections.__root).build()

    data class Data(
        val getPartnerCertificate: GetPartnerCertificate?
    ) : Query.Data
    data class GetPartnerCertificate(
        val certificate: String,
        val __typename: String
    )
  companion object {
    const val OPERATION_ID: String =
        "d237e20a59261ca6f25529a4a6fe793df9e3606909ed71a7ebc86359541a528b"
    val OPERATION_DOCUMENT: String
      get() =
            "query GetPartnerCertificate(${'$'}lockid: String!) { getPartnerCertificate(lockid: ${'$'}lockid) { certificate __typename } }"
    const val OPERATION_NAME: String = "GetPartnerCertificate"
  }
}
