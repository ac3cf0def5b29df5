/*
 * Defines an Apollo Kotlin query operation that fetches the access codes linked to one app client
 * id. The query object carries its single variable and hands Apollo the operation id, text and
 * name from the companion object. It writes appClientId through the variables adapter and reads
 * the reply through the response adapter into Data. rootField ties the generated selections to the
 * schema Query type, so the runtime knows which fields to expect under "data".
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.GetAccessCodesByAppClientIdQuery_ResponseAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.GetAccessCodesByAppClientIdQuery_VariablesAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.selections.GetAccessCodesByAppClientIdQuerySelections

data class GetAccessCodesByAppClientIdQuery(
  val appClientId: String,
) : Query<GetAccessCodesByAppClientIdQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters): Unit =
      GetAccessCodesByAppClientIdQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)

  override fun adapter(): Adapter<Data> = GetAccessCodesByAppClientIdQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.assaabloy.smartdevicekit.preset.mf.graphql.type.Query.type
  ).selections(GetAccessCodesByAppClientIdQuerySelections.__root)
    .build()

  /**
   * Both the list and each entry are nullable, so callers must handle a missing list as well as
   * null elements inside it.
   */
  data class Data(
    val getAccessCodesByAppClientId: List<GetAccessCodesByAppClientId?>?,
  ) : Query.Data

  /**
   * deviceId and accessCode are non-null Kotlin types, matching the two fields selected in
   * OPERATION_DOCUMENT.
   */
  data class GetAccessCodesByAppClientId(
    val deviceId: String,
    val accessCode: String,
  )

  companion object {
    const val OPERATION_ID: String =
        "2de0bb0f543a14122c393a760fb92662564070f27a07c21b2bbe4aa1bcb3e70c"

    /**
     * The ${'$'} escape emits a literal dollar sign, so the GraphQL variable $appClientId is not
     * read as a Kotlin string template; the getter rebuilds the string on each access.
     */
    val OPERATION_DOCUMENT: String
      get() = "query GetAccessCodesByAppClientId(${'$'}appClientId: String!) { getAccessCodesByAppClientId(appClientId: ${'$'}appClientId) { deviceId accessCode } }"

    const val OPERATION_NAME: String = "GetAccessCodesByAppClientId"
  }
}
