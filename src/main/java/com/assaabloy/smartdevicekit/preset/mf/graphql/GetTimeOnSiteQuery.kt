/*
 * Describes one GraphQL query that sends a site id and reads back a getTimeOnSite object holding a
 * tlv8 string and an integer. It works like the other operations here. serializeVariables() writes
 * $siteId through the variables adapter, Apollo sends document() or id(), and adapter() parses the
 * response's data object into Data.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.GetTimeOnSiteQuery_ResponseAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.GetTimeOnSiteQuery_VariablesAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.selections.GetTimeOnSiteQuerySelections

data class GetTimeOnSiteQuery(
  val siteId: String,
) : Query<GetTimeOnSiteQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.assaabloy.smartdevicekit.preset.mf.graphql.type.Query.type
  ).selections(GetTimeOnSiteQuerySelections.__root).build()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // Delegates to the variables adapter, which writes this query's siteId as the JSON value of
    // $siteId.
    GetTimeOnSiteQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): Adapter<Data> = GetTimeOnSiteQuery_ResponseAdapter.Data.obj()

  /**
   * getTimeOnSite is nullable, so callers must handle a response with no object, while tlv8 and
   * integer are both non-null inside it.
   */
  data class Data(
    val getTimeOnSite: GetTimeOnSite?,
  ) : Query.Data

  data class GetTimeOnSite(
    val tlv8: String,
    val integer: Int,
  )

  companion object {
    const val OPERATION_ID: String =
        "f0fa9cb49acd435a628f6e8e829c870cf9bb0d83bcbc63c3596f0afb55666269"

    const val OPERATION_NAME: String = "GetTimeOnSite"

    val OPERATION_DOCUMENT: String = "query GetTimeOnSite(\$siteId: String!) { getTimeOnSite(siteId: \$siteId) { tlv8 integer } }"
  }
}
