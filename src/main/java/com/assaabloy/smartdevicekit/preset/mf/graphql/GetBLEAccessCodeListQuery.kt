/*
 * Defines an Apollo Kotlin query operation that fetches the BLE access code list for one lock. The
 * query object holds lockId, serializes it through the variables adapter and parses the reply
 * through the response adapter into Data. The companion supplies the operation id, text and name,
 * and rootField links the generated selections to the schema Query type under "data".
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.GetBLEAccessCodeListQuery_ResponseAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.GetBLEAccessCodeListQuery_VariablesAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.selections.GetBLEAccessCodeListQuerySelections

data class GetBLEAccessCodeListQuery(
  val lockId: String,
) : Query<GetBLEAccessCodeListQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters): Unit =
      GetBLEAccessCodeListQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)

  override fun adapter(): Adapter<Data> = GetBLEAccessCodeListQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.assaabloy.smartdevicekit.preset.mf.graphql.type.Query.type
  ).selections(GetBLEAccessCodeListQuerySelections.__root)
    .build()

  /**
   * The whole result may be null, so callers check it before reading any list field.
   */
  data class Data(
    val getBLEAccessCodeList: GetBLEAccessCodeList?,
  ) : Query.Data

  /**
   * Only code is non-null; pendingList may be null or hold null strings, while pendingDeletePages
   * may be null but never holds null Ints.
   */
  data class GetBLEAccessCodeList(
    val pendingList: List<String?>?,
    val pendingDeletePages: List<Int>?,
    val code: String,
    val currentAccessCode: String?,
  )

  companion object {
    const val OPERATION_ID: String =
        "d73ecf4d14250c7c1dfcd69706ba51478ae60da1cd03b7cc8ea61948bc0b2570"

    /**
     * ${'$'} yields a literal dollar sign so $lockId reaches the server as a GraphQL variable
     * rather than a Kotlin template.
     */
    val OPERATION_DOCUMENT: String
      get() = "query GetBLEAccessCodeList(${'$'}lockId: String!) { getBLEAccessCodeList(lockId: ${'$'}lockId) { pendingList pendingDeletePages code currentAccessCode } }"

    const val OPERATION_NAME: String = "GetBLEAccessCodeList"
  }
}
